/*
 * Builds one RelativeLayout in onCreate and returns that same instance from every onCreateView,
 * detaching it from its old parent first, because a view can have only one parent. Subclasses call
 * initTopMenu to place a TitleBar in that layout, then call addContentView to add views below the
 * bar's divider. initTopMenu must therefore run before addContentView, which reads topMenu. A back
 * press that arrives while the dropdown is open only closes the dropdown and is consumed.
 */
package com.soldezo.alarmclock.lib.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velvatro.logger.Logger;
import com.velvatro.util.DeviceUtils;
import com.velvatro.views.TitleBar;
import com.velvatro.views.TitleBarListener;

/**
 * This class is an implementation of {@link BaseFragment} allowing addition of a top menu.
 */
public class FragmentWithTopMenu extends BaseFragment implements TitleBarListener {

	/**
	 * The menu at the top of the screen
	 */
	protected TitleBar topMenu;
	/**
	 * The root view for the fragment's whole lifetime; it is created once and reused across view
	 * recreations.
	 */
	protected RelativeLayout contentLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentActivity activity = getActivity();

		contentLayout = new RelativeLayout(activity);
		contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// When the view is recreated, the layout may still be attached to the previous
			// container, and adding it again would throw.
			if(contentLayout.getParent() != null) {
				ViewGroup parent = (ViewGroup)contentLayout.getParent();
				parent.removeView(contentLayout);
			}
			// Closes a dropdown left open from the previous view so the restored screen starts
			// collapsed.
			if(topMenu != null && topMenu.isExpanded()) {
				topMenu.hideDropdown();
			}
			return contentLayout;
		} catch(Exception e) {
			Logger.logException(e);
			// On failure the fragment has no view.
			return null;
		}
	}

	/**
	 * Initialise the top menu.
	 */
	protected void initTopMenu(Context context, int title, int left, int right, int middle, int[] dropdownStrings) {
		topMenu = new TitleBar(context, contentLayout, this, title, left, right, middle, dropdownStrings);
	}

	protected void initTopMenu(Context context, int title, int left, int right, int middle, String[] dropdownStrings) {
		topMenu = new TitleBar(context, contentLayout, this, title, left, right, middle, dropdownStrings);
	}

	protected void addContentView(View view) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE);
		// Content sits between the title bar's divider and the bottom of the parent.
		params.addRule(RelativeLayout.BELOW, topMenu.getDividerId());
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		contentLayout.addView(view, params);
		// Runs after each addView so that the dropdown is raised again above the view just added.
		topMenu.bringDropdownToFront();
	}

	@Override
	public boolean allowBackPress() {
		if(topMenu != null && topMenu.isExpanded()) {
			topMenu.hideDropdown();
			// Returning false consumes the back press, so the first press only closes the
			// dropdown.
			return false;
		}
		else {
			return super.allowBackPress();
		}
	}

	/**
	 * Empty defaults; subclasses override only the title bar callbacks they need.
	 */
	@Override
	public void onLeftClicked() {}

	@Override
	public void onRightClicked() {}

	@Override
	public void onItemPicked(int which) {}

}
