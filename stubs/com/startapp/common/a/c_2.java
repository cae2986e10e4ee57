// Stand-in for a StartApp SDK internal (not served here): the permission check that com.startapp.a.a.a.a_2 calls.
package com.startapp.common.a;

import android.content.Context;
import android.content.pm.PackageManager;

public final class c_2 {
    private c_2() {}

    /** True when the permission is granted to the context. */
    public static boolean a(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
