/*
 * Permissions handled here; their ordinals index PermissionUtils' name and code arrays.
 */
package com.velvatro.permission;

public enum PermissionType {
    STORAGE, PHONE, CAMERA
}
