// Stand-in for the RxPermissions library (not served here): the headless fragment that asks the
// system for permissions and hands each answer to the subject waiting for it. Under Robolectric
// the answer arrives when the test calls the activity's onRequestPermissionsResult with the
// request code of ShadowActivity.getLastRequestedPermission().
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.subjects.ReplaySubject;
import permission.PermissionResult;

public class PermissionFragment extends Fragment {
    public static final int REQUEST_CODE = 42;

    /**
     * Permissions asked and not answered yet. Replaying subjects: the answers come in any order,
     * and one may come before the concatenated stream subscribes to it.
     */
    public final Map<String, ReplaySubject<PermissionResult>> subjects = new HashMap<>();

    public void ask(String[] permissions) {
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            ReplaySubject<PermissionResult> subject = subjects.remove(permissions[i]);
            if (subject == null) {
                continue;
            }
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            subject.onNext(new PermissionResult(permissions[i], granted,
                    !granted && shouldShowRequestPermissionRationale(permissions[i])));
            subject.onComplete();
        }
    }
}
