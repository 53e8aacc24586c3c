/*
 * Supplies the progress dialog that a ProgressDialogCallBack shows while its request runs. Each
 * getDialog call builds a new ProgressDialog on the activity with the app-info loading message,
 * the same code as UpdateProgressDialogProvider.
 */
package app.handlers;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.valdalix.truckelves.OtherActivity;
import com.valdalix.truckelves.R;
import com.zhouyou.http.subsciber.IProgressDialog;

public class ManualProgressDialogProvider implements IProgressDialog {
    public final OtherActivity activity;

    public ManualProgressDialogProvider(OtherActivity activity) {
        this.activity = activity;
    }

    @Override
    public Dialog getDialog() {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.progressGettingAppInfo));
        return dialog;
    }
}
