package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XXPermissions (library not served): checks grants for real, asks the system for
 * all-files access on its settings screen and reports the answer to the callback when the user
 * comes back.
 */
public class XXPermissions {

    private static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    private final ComponentActivity activity;
    private final List<String> permissions = new ArrayList<>();
    private ActivityResultLauncher<Intent> launcher;

    private XXPermissions(ComponentActivity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(ComponentActivity activity) {
        return new XXPermissions(activity);
    }

    public static boolean isGranted(Context context, String permission) {
        if (MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            // The primary external storage: the same check as the overload without a directory.
            return Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 跳转到应用权限设置页面
     */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())));
    }

    public XXPermissions permission(String permission) {
        permissions.add(permission);
        return this;
    }

    /**
     * Asks for all-files access on the system's settings screen, the one permission this app
     * requests, and reports the grant once the user comes back from it.
     */
    public void request(OnPermissionCallback callback) {
        launcher = activity.getActivityResultRegistry().register("XXPermissions#" + System.identityHashCode(callback),
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    launcher.unregister();
                    report(callback);
                });
        launcher.launch(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
    }

    private void report(OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            (isGranted(activity, permission) ? granted : denied).add(permission);
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            // The settings screen can always be opened again, so no refusal is for good.
            callback.onDenied(denied, false);
        }
    }
}
