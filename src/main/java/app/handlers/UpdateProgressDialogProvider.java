/*
 * Builds a new ProgressDialog on the activity, with the app-info loading message, each time
 * getDialog is called, for a ProgressDialogCallBack to show while its request runs; its code is
 * the same as ManualProgressDialogProvider.
 */
package app.handlers;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.valdalix.truckelves.OtherActivity;
import com.valdalix.truckelves.R;
import com.zhouyou.http.subsciber.IProgressDialog;

public class UpdateProgressDialogProvider implements IProgressDialog {
    public final OtherActivity activity;

    public UpdateProgressDialogProvider(OtherActivity activity) {
        this.activity = activity;
    }

    @Override
    public Dialog getDialog() {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.progressGettingAppInfo));
        return dialog;
    }
}
