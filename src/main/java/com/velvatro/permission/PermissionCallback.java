/*
 * Notified when a permission flow ends without a grant.
 */
package com.velvatro.permission;

public interface PermissionCallback {
    void onComplete();
}
