package com.soldezo.alarmclock.lib.fragments;

/**
 * A fragment that hands its permission results to a listener first (BaseFragment, BasePreferenceFragment).
 */
public interface PermissionResultForwarder {
	void setRequestPermissionsResultListener(BaseFragment.OnRequestPermissionsResultListener listener);
}
