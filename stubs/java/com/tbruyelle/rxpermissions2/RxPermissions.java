// Stand-in for the RxPermissions library (not served here): the permission helper of an activity.
// Permissions are asked through a headless androidx Fragment (PermissionFragment) that it adds on
// first use; the answers come back through that fragment's onRequestPermissionsResult.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;
import permission.PermissionResult;

public class RxPermissions {
    /**
     * The item a request stream starts from:
     * Observable.just(TRIGGER).compose(new EnsureEachTransformer(helper, permissions)).
     */
    public static final Object TRIGGER = new Object();

    public static final String TAG = "RxPermissions";

    public final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The headless fragment, added the first time a request is made. */
    public PermissionFragment getFragment() {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        PermissionFragment fragment = (PermissionFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /**
     * One result per permission, in the given order. Granted ones answer at once; the others are
     * asked together and answer when the system replies.
     */
    public Observable<PermissionResult> request(String... permissions) {
        List<Observable<PermissionResult>> results = new ArrayList<>();
        List<String> toAsk = new ArrayList<>();
        PermissionFragment fragment = null;
        for (String permission : permissions) {
            if (isGranted(permission)) {
                results.add(Observable.just(new PermissionResult(permission, true, false)));
                continue;
            }
            if (fragment == null) {
                fragment = getFragment();
            }
            ReplaySubject<PermissionResult> subject = fragment.subjects.get(permission);
            // A permission already being asked waits for that answer.
            if (subject == null) {
                subject = ReplaySubject.create();
                fragment.subjects.put(permission, subject);
                toAsk.add(permission);
            }
            results.add(subject);
        }
        if (!toAsk.isEmpty()) {
            fragment.ask(toAsk.toArray(new String[0]));
        }
        return Observable.concat(results);
    }
}
