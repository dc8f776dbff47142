package com.evrinia.utils;

import android.content.pm.PackageManager;

public abstract class PermissionUtil {
    /**
     * Check that all given permissions have been granted by verifying that each entry in the
     * given array is of the value {@link PackageManager#PERMISSION_GRANTED}.
     *
     * @see android.app.Activity#onRequestPermissionsResult(int, String[], int[])
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // Returns false for an empty array as well as for any denied entry. An empty array happens
        // when the permission request is cancelled.
        boolean verified = false;

        // At least one result must be checked.
        if(grantResults.length < 1) {
            return verified;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return verified;
            }
        }
        verified = true;
        return verified;
    }
}
