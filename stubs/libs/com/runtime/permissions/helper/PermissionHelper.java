// Stand-in for the runtime-permission helper the code imports under this name (it matches no
// published library): asks the platform for those of getPermissions() not yet granted, records
// which ones the user denied, and tells onDenied, or onPermanentlyDenied when the platform will
// no longer ask (no rationale is to be shown for a denied permission).
package com.runtime.permissions.helper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionHelper {

    private static final int REQUEST_CODE = 1;

    private final List<Result> results = new ArrayList<>();
    private Activity activity;

    public abstract List<String> getPermissions();

    public abstract void onPermanentlyDenied(Activity activity);

    public abstract void onDenied(Activity activity);

    public void request(Activity activity) {
        this.activity = activity;
        List<String> missing = new ArrayList<>();
        for (String permission : getPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Result result = new Result();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                result.deniedPermissions.add(permissions[i]);
            }
        }
        results.add(result);
        if (result.deniedPermissions.isEmpty()) {
            return;
        }
        for (String permission : result.deniedPermissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                onPermanentlyDenied(activity);
                return;
            }
        }
        onDenied(activity);
    }

    public List<Result> getResults() {
        return results;
    }

    public static class Result {

        public final List<String> deniedPermissions = new ArrayList<>();
    }
}
