/*
 * Runs when the user confirms the update popup: it builds the path of the firmware package inside
 * the download directory, checks the MD5 of whatever file is at that path, and subscribes a
 * DownloadConfirmListener that receives the path, URL, file name, directory and expected MD5.
 */
package firmware;

import com.valdalix.truckelves.jsonbean.FirmwareJson;
import com.valdalix.truckelves.ui.setting.DownloadConfirmListener;
import com.valdalix.truckelves.ui.setting.SettingFragment;
import popup.ConfirmCallback;
import strings.PathUtils;
import utils.DownloadUtils;

import java.io.File;

public class FirmwareConfirmAction implements ConfirmCallback {
    public final FirmwareCheckCallback fragment;
    public final FirmwareJson firmware;

    public FirmwareConfirmAction(FirmwareCheckCallback fragment, FirmwareJson firmware) {
        this.fragment = fragment;
        this.firmware = firmware;
    }

    @Override
    public void onConfirm() {
        // The field named fragment holds the check callback; its own fragment field is the
        // SettingFragment used below.
        SettingFragment fragment = this.fragment.fragment;
        //设置包存储路径
        String otaPath = DownloadUtils.getDownloadDir(fragment.getActivity());
        //设置包的MD5
        String md5 = firmware.getMd5();
        final String url = firmware.getDownloadUrl();
        String tarName = "hgcs.gtp";
        // The path is the download directory, a separator, and the same fixed name passed on as
        // tarName.
        String savePath = PathUtils.join(new StringBuilder().append(otaPath), File.separator, "hgcs.gtp");
        DownloadUtils.checkFileMd5(savePath, md5).subscribe(new DownloadConfirmListener(fragment, savePath, url, tarName, otaPath, md5));
    }
}
