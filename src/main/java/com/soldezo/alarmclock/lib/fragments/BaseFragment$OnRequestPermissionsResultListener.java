package com.soldezo.alarmclock.lib.fragments;

public interface BaseFragment$OnRequestPermissionsResultListener {
	/**
	 * Return true to mark the result handled, so BaseFragment skips its permissionHandler.
	 */
	boolean onPermissionsResult(int requestCode, String permissions[], int[] grantResults);
}
