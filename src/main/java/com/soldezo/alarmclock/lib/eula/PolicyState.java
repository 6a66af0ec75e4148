/*
 * Decides, from the version stored under "pp_ver_accepted", whether the user has to accept the
 * policy outright or only needs to see a list of changes. The constructor fills the change lists
 * once. acceptPolicy stores 82 and clears both flags, after which isCurrentVersionAccepted returns
 * true.
 */
package com.soldezo.alarmclock.lib.eula;

import android.content.SharedPreferences;

import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.tracking.TrackingHub;

import java.util.LinkedList;
import java.util.List;

public class PolicyState {
	
	private List addedChanges;
	private List removedChanges;
	private List restoredChanges;

	private SharedPreferences pref;

	/**
	 * True when the stored version is below 62, which includes 0 when nothing has been stored.
	 */
	protected boolean mustAccept = false;
	protected boolean policyChanged = false;
	
	public PolicyState(SharedPreferences settings) {
		this.pref = settings;
		addedChanges = new LinkedList();
		removedChanges = new LinkedList();
		restoredChanges = new LinkedList();
		
		applyVersionChanges(settings.getInt("pp_ver_accepted", 0));
	}

	public boolean needsAcceptance() {
		return mustAccept;
	}
	
	public void acceptPolicy() {
		pref.edit().putInt("pp_ver_accepted", 82).commit();
		mustAccept = false;
		policyChanged = false;
		TrackingHub.stopSession();
	}
	
	public boolean hasPolicyChanges() {
		return policyChanged;
	}
	
	public List getAddedChanges() {
		return addedChanges;
	}
	
	public List getRemovedChanges() {
		return removedChanges;
	}
	
	public List getRestoredChanges() {
		return restoredChanges;
	}

	/**
	 * From 62 up, versions only collect changes. A stored 70 gives one removal, and both the <81
	 * and <82 checks add the same entry, which addChange keeps only once, so there is one
	 * addition.
	 */
	protected void applyVersionChanges(int userAcceptedVersion) {
		if (userAcceptedVersion < 62) {
			mustAccept = true;
		} else {
			if (userAcceptedVersion < 76) {
				removeChange(Integer.valueOf(StringResources.policy_change_google_anal));
				policyChanged = true;
			}
			if (userAcceptedVersion < 81) {
				addChange(Integer.valueOf(StringResources.policy_changed_bc_law));
				policyChanged = true;
			}
			if (userAcceptedVersion < 82) {
				addChange(Integer.valueOf(StringResources.policy_changed_bc_law));
				policyChanged = true;
			}
		}
	}

	protected void addChange(Integer text) {
		if (!addedChanges.contains(text)) {
			addedChanges.add(text);
		}
	}
	
	/**
	 * A change that is already in restoredChanges cancels out there instead of being listed as
	 * removed.
	 */
	protected void removeChange(Integer text) {
		if (restoredChanges.contains(text)) {
			restoredChanges.remove(text);
		} else {
			removedChanges.add(text);
		}
	}

	public static boolean isCurrentVersionAccepted(SharedPreferences settings) {
		return settings.getInt("pp_ver_accepted", 0) >= 82;
	}
}
