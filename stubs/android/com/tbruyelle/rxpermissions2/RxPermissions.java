/*
 * Replacement for the RxPermissions library (not served). Each permission is answered by its real grant state (the
 * platform's checkSelfPermission), so request() emits whether all asked permissions are granted, requestEach() one
 * Permission per name. When one is not granted yet, it asks the platform (Activity.requestPermissions, where the
 * person answers) and reads the states once the main looper has run on.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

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
        return ask(permissions, Observable.fromCallable(() -> {
            for (String permission : permissions) {
                if (!isGranted(permission)) return false;
            }
            return true;
        }));
    }

    public Observable<Permission> requestEach(final String... permissions) {
        return ask(permissions, Observable.defer(() -> {
            List<Permission> answers = new ArrayList<>();
            for (String permission : permissions) {
                boolean granted = isGranted(permission);
                boolean rationale = !granted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && activity.shouldShowRequestPermissionRationale(permission);
                answers.add(new Permission(permission, granted, rationale));
            }
            return Observable.fromIterable(answers);
        }));
    }

    private <T> Observable<T> ask(String[] permissions, Observable<T> answer) {
        return Observable.defer(() -> {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (!isGranted(permission)) missing.add(permission);
            }
            if (missing.isEmpty()) return answer;
            activity.requestPermissions(missing.toArray(new String[0]), 42);
            Handler main = new Handler(Looper.getMainLooper());
            return Observable.<Boolean>create(e -> main.post(() -> { e.onNext(true); e.onComplete(); })).flatMap(x -> answer);
        });
    }
}
