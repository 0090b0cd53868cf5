// Stand-in for RxPermissions: real runtime permission requests through a headless fragment, one Permission emitted per name.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import java.util.ArrayList;
import java.util.List;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) { this.activity = activity; }

    public boolean isGranted(String permission) {
        // The activity's check runs on every API level here, whereas RxPermissions reports every
        // permission as granted below Android 6.0.
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Granted ones are answered at once; the others are asked for together and answered with the activity's result. */
    public Observable<Permission> requestEach(String... permissions) {
        // An empty permission list gives an Observable that completes at once; RxPermissions
        // throws IllegalArgumentException instead.
        return Observable.defer(() -> {
            RxPermissionsFragment fragment = fragment();
            List<Observable<Permission>> answers = new ArrayList<>();
            List<String> ask = new ArrayList<>();
            for (String name : permissions) {
                if (isGranted(name)) {
                    answers.add(Observable.just(new Permission(name, true, false)));
                    continue;
                }
                PublishSubject<Permission> subject = fragment.pending.get(name);
                if (subject == null) {
                    subject = PublishSubject.create();
                    fragment.pending.put(name, subject);
                    ask.add(name);
                }
                answers.add(subject);
            }
            if (!ask.isEmpty()) fragment.requestPermissions(ask.toArray(new String[0]), RxPermissionsFragment.REQUEST_CODE);
            return Observable.concat(answers);
        });
    }

    private RxPermissionsFragment fragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }
}
