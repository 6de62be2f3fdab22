// Stand-in for the hybrid web engine's PermissionUtils: tells whether the app may read the phone state.
package com.uzmap.pkg.util.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionUtils {

    public static boolean isGranted(Context context) {
        return context.checkPermission("android.permission.READ_PHONE_STATE",
                Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
