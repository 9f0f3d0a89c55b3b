/*
 * Stand-in for the TedPermission library's PermissionListener (2.x API), which no registry here
 * serves. Only the members the app calls.
 */
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
