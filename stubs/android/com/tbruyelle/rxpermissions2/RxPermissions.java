/*
 * Replacement for the RxPermissions library (not served). Under this host there is no permission dialog: each
 * permission is answered by its real grant state (the platform's checkSelfPermission), so request() emits whether
 * all asked permissions are granted, requestEach() one Permission per name.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.fromCallable(() -> {
            for (String permission : permissions) {
                if (!isGranted(permission)) return false;
            }
            return true;
        });
    }

    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(() -> {
            List<Permission> answers = new ArrayList<>();
            for (String permission : permissions) {
                boolean granted = isGranted(permission);
                boolean rationale = !granted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && activity.shouldShowRequestPermissionRationale(permission);
                answers.add(new Permission(permission, granted, rationale));
            }
            return Observable.fromIterable(answers);
        });
    }
}
