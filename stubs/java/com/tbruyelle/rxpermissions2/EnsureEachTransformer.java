// Stand-in for the RxPermissions library (not served here): turns each item of the upstream into
// a request for the given permissions, emitting one PermissionResult per permission.
package com.tbruyelle.rxpermissions2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;
import permission.PermissionResult;

public class EnsureEachTransformer implements ObservableTransformer<Object, PermissionResult> {
    public final RxPermissions helper;
    public final String[] permissions;

    public EnsureEachTransformer(RxPermissions helper, String[] permissions) {
        this.helper = helper;
        this.permissions = permissions;
    }

    @Override
    public ObservableSource<PermissionResult> apply(Observable<Object> upstream) {
        return upstream.concatMap(new Function<Object, ObservableSource<PermissionResult>>() {
            @Override
            public ObservableSource<PermissionResult> apply(Object trigger) {
                return helper.request(permissions);
            }
        });
    }
}
