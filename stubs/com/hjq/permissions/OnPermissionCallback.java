package com.hjq.permissions;

import java.util.List;

/**
 * Stand-in for XXPermissions' callback (library not served): the answer to a request.
 */
public interface OnPermissionCallback {

    void onGranted(List<String> permissions, boolean allGranted);

    void onDenied(List<String> permissions, boolean doNotAskAgain);
}
