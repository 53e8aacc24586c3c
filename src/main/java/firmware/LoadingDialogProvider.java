/*
 * Supplies the progress dialog for the firmware check request; each getDialog call builds a new
 * ProgressDialog on the fragment's activity showing the loading text.
 */
package firmware;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.valdalix.truckelves.R;
import com.valdalix.truckelves.ui.setting.SettingFragment;
import com.zhouyou.http.subsciber.IProgressDialog;

public class LoadingDialogProvider implements IProgressDialog {
    public final SettingFragment fragment;

    public LoadingDialogProvider(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Dialog getDialog() {
        ProgressDialog dialog = new ProgressDialog(fragment.getActivity());
        dialog.setMessage(fragment.getString(R.string.loading));
        return dialog;
    }
}
