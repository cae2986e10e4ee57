// Stand-in for the nabinbhandari Android Permissions library (not served here): grants at once when held, else asks the system.
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public final class Permissions {
    private static final int REQUEST_CODE = 6739;

    private Permissions() {}

    /**
     * Calls handler.onGranted() at once when every permission is held. Otherwise, if the context
     * is an Activity, asks the system for them and does not call onGranted.
     */
    public static void check(Context context, String[] permissions, String rationale, Options options,
            PermissionHandler handler) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                if (context instanceof Activity) {
                    ((Activity) context).requestPermissions(permissions, REQUEST_CODE);
                }
                return;
            }
        }
        handler.onGranted();
    }

    public static class Options {
    }
}
