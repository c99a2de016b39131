// Stands in for com.hjq.permissions.OnPermissionCallback of the XXPermissions library (not served by the registries the build uses).
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /**
     * all is true when every requested permission is granted.
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * never is true when some permission was denied for good, so only the settings page can grant it.
     */
    void onDenied(List<String> permissions, boolean never);
}
