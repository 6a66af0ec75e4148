/*
 * Acts as the base for this package's preference screens. It registers with ActivityMain as its
 * fragment listener and routes runtime permission results. A result goes first to an optional
 * listener, and only if that listener does not handle it, to permissionHandler when the request
 * code matches. By default, back presses are allowed and key presses are not consumed. Subclasses
 * call popBackStack to leave a screen whose setup failed.
 */
package com.soldezo.alarmclock.lib.fragments.prefs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.soldezo.alarmclock.lib.activities.ActivityMain;
import com.soldezo.alarmclock.lib.fragments.BaseFragment;
import com.soldezo.alarmclock.lib.fragments.PermissionResultForwarder;
import com.velvatro.logger.Logger;
import com.velvatro.permission.PermissionRequest;

/**
 * Shared base of this package's preference screens; like BaseFragment it registers itself as the
 * hosting ActivityMain's fragment listener from onCreate until onDestroy and forwards permission results.
 */
public class BasePreferenceFragment extends PreferenceFragment implements ActivityMain.FragmentListener, PermissionResultForwarder {

	/**
	 * Stays null unless a subclass assigns it; while null, unhandled permission results are
	 * dropped.
	 */
	protected PermissionRequest permissionHandler = null;
	protected BaseFragment.OnRequestPermissionsResultListener requestPermissionsResultListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast requires the host to be ActivityMain; any other host makes onCreate throw
		// ClassCastException.
		ActivityMain mainActivity = (ActivityMain) this.getActivity();
		mainActivity.setFragmentListener(this);
	}

	@Override
	public boolean allowBackPress() {
		// Subclasses override this to run work before leaving, then return this value.
		return true;
	}

	@Override
	public void onDestroy() {
		ActivityMain mainActivity = (ActivityMain) this.getActivity();
		// getActivity() can already be null here once the fragment is detached, so unregistering
		// is skipped in that case.
		if (mainActivity != null) {
			mainActivity.clearFragmentListener(this);
		}
		super.onDestroy();
	}

	protected void popBackStack() {
		FragmentActivity activity = this.getActivity();
		// FragmentManager.popBackStack is asynchronous, so the pop happens after the current call
		// returns.
		if(activity != null) activity.getSupportFragmentManager().popBackStack();
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves every key event to the activity.
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// The listener gets the first chance, and a true return stops the result from reaching
		// permissionHandler.
		boolean handled = (requestPermissionsResultListener != null && requestPermissionsResultListener.onPermissionsResult(requestCode, permissions, grantResults));

		if (!handled) {
			try {
				// Exceptions from the handler are logged and not rethrown, so a failing handler
				// cannot break the callback.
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
	public void setRequestPermissionsResultListener(BaseFragment.OnRequestPermissionsResultListener listener) {
		// Replaces any earlier listener; passing null restores the handler-only path.
		this.requestPermissionsResultListener = listener;
	}

}
