// Stand-in for the nabinbhandari Android Permissions library (not served here): grants at once when held, else asks the system.
package com.nabinbhandari.android.permissions;

public abstract class PermissionHandler {
    public abstract void onGranted();
}
