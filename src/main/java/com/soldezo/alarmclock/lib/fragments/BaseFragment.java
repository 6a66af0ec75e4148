/*
 * Connects each fragment to its hosting ActivityMain and routes permission results. onCreate
 * registers the fragment as the activity's fragment listener, and onDestroy removes it again while
 * the activity is still attached. A permission result goes first to the listener set through
 * setRequestPermissionsResultListener. Only if that listener is absent or returns false does the
 * PermissionRequest in permissionHandler receive it, and then only when its request code matches.
 */
package com.soldezo.alarmclock.lib.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.soldezo.alarmclock.lib.activities.ActivityMain;
import com.velvatro.logger.Logger;
import com.velvatro.permission.PermissionRequest;
import com.velvatro.tracking.TrackedSupportActivity;

/**
 * Registers itself as the hosting ActivityMain's fragment listener from onCreate until onDestroy.
 * By default it returns true from allowBackPress and leaves key presses unhandled.
 */
public class BaseFragment extends TrackedSupportActivity implements ActivityMain.FragmentListener, PermissionResultForwarder {

	/**
	 * Subclasses assign this, or create it lazily by overriding getPermissionHandler; while it is
	 * null, unclaimed permission results are dropped.
	 */
	protected PermissionRequest permissionHandler = null;
	protected OnRequestPermissionsResultListener requestPermissionsResultListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast requires the host to be an ActivityMain; any other host throws
		// ClassCastException here.
		ActivityMain mainActivity = (ActivityMain) this.getActivity();
		mainActivity.setFragmentListener(this);
	}

	@Override
	public boolean allowBackPress() {
		return true;
	}

	@Override
	public void onDestroy() {
		ActivityMain mainActivity = (ActivityMain) this.getActivity();
		// getActivity returns null once the fragment is detached, so the unregistration is skipped
		// in that case.
		if (mainActivity != null) {
			mainActivity.clearFragmentListener(this);
		}
		super.onDestroy();
	}

	protected void popBackStack() {
		FragmentActivity activity = this.getActivity();
		if(activity != null) activity.getSupportFragmentManager().popBackStack();
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// The && short-circuits, so a null listener counts as not handled and the listener is
		// never called.
		boolean handled = (requestPermissionsResultListener != null && requestPermissionsResultListener.onPermissionsResult(requestCode, permissions, grantResults));

		if (!handled) {
			try {
				if (permissionHandler != null && permissionHandler.matchesRequestCode(requestCode)) {
					permissionHandler.handlePermissionResult(permissions, grantResults);
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	protected PermissionRequest getPermissionHandler() {
		return permissionHandler;
	}

	@Override
	public void setRequestPermissionsResultListener(OnRequestPermissionsResultListener listener) {
		this.requestPermissionsResultListener = listener;
	}

	public interface OnRequestPermissionsResultListener {
		boolean onPermissionsResult(int requestCode, String permissions[], int[] grantResults);
	}
}
