/*
 * Shows the startup dialogs one at a time, choosing them from the flags built by
 * VersionUpdater.updateVersion and from PolicyState. Each call to showStartupDialogs picks one
 * dialog by fixed priority, clears that dialog's bit, and hands the remaining flags to a dismiss
 * listener that calls showStartupDialogs again. The chain ends when no branch matches or when the
 * shown dialog has no such listener. The EULA and policy change dialogs use a ConsentListener and
 * EulaDeclineListener pair that share one boolean, and declining ends the chain instead of
 * continuing it.
 */
package com.soldezo.alarmclock.lib.eula;

import android.content.Context;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.ArrayResourceIds;
import com.soldezo.alarmclock.lib.DrawableRes;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.gdpr.GdprConsentDialog2;
import com.soldezo.alarmclock.lib.gdpr.StartReason;
import com.velvatro.dialog.BatteryOptimizationDialog;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.dialog.FirstRunDialog;
import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.alarm.tracking.EulaTracker;
import com.velvatro.util.DeviceUtils;
import com.velvatro.views.TextButton;

import java.util.Iterator;
import java.util.List;

public class StartupDialogs {

	/**
	 * The priority order is: the EULA when acceptance is needed, then new-install consent
	 * (0x4000), first run (0x1) and the too-old notice (0x1000). After those, and only when
	 * neither the short changelog bit 0x2 nor policy changes are pending, come update consent,
	 * changelog, storage warning, other-start consent, vote and battery, in that order. Otherwise
	 * the combined changelog and policy dialog is shown.
	 */
	public static void showStartupDialogs(Context context, SharedPreferences preferences, 
										  int notificationFlags, PolicyState policyState) {
		
		if (policyState.needsAcceptance()) {
			EulaTracker tracker = null;
			// Adding 0x1 here makes the first run dialog follow right after acceptance, because
			// acceptPolicy clears needsAcceptance for the restarted chain.
			if (!preferences.getBoolean("first_run_shown", false)) {
				// first run dialog not shown yet
				notificationFlags |= 0x1;
			}
			
			// The tracker stays null when tracking is off, and the listeners and EulaDialog
			// receive that null.
			if (TrackingHub.isEnabled()) {
				tracker = new EulaTracker(2);
			}
			// The three parts are joined with no separator between them.
			String eulaText = context.getString(StringResources.eula_text_base) +
					  		  context.getString(StringResources.eula_text_middle) +
					  		  context.getString(StringResources.eula_text_end); 
			
			ButtonDialog eulaDialog = createEulaDialog(context, eulaText, tracker);
			// The EULA uses the consent pair, so closing it without accepting disables alarms and
			// finishes the activity rather than continuing the chain.
			showDialogWithDismiss(context, preferences, notificationFlags, policyState, 
						eulaDialog, context.getString(StringResources.eula_fail), tracker);
	
		} else if ((notificationFlags & 0x4000) == 0x4000) {
			// consent dialog after a new install
			showInfoDialog(context, StartReason.NEW_INSTALL, preferences, 
							notificationFlags & ~0x4000, policyState);
			
		} else if ((notificationFlags & 0x1) == 0x1) {
			// 0x1 is cleared before the preference is written, so the restarted chain does not
			// show the first run dialog again.
			notificationFlags &= ~0x1;
			// remember that the first run dialog was shown
			preferences.edit().putBoolean("first_run_shown", true).commit();
			
			boolean showSdCardWarning = false;
			// When the storage warning bit is also set, the warning goes into the first run dialog
			// and the bit is cleared, so the separate warning branch is skipped; unlike that
			// branch, this path does not write "sdcardshown".
			if ((notificationFlags & 0x4) == 0x4) {
				notificationFlags &= ~0x4;
				showSdCardWarning = true;
			}
			
			ButtonDialog firstRunDialog = FirstRunDialog.createFirstRunDialog(context, showSdCardWarning);
			showDialog(context, preferences, notificationFlags, policyState, firstRunDialog);		
			
		} else if ((notificationFlags & 0x1000) == 0x1000) {
			// installed version is too old
			ButtonDialog noDowngradeDialog = DialogFactory.showTitledResDialog(context, StringResources.error_string, 
																	 StringResources.too_old_text);
			// The too-old notice clears 0x1000 in the flags it passes on.
			showDialog(context, preferences, notificationFlags&~0x1000, policyState, noDowngradeDialog);
		
		} else if ((notificationFlags & 0x2) != 0x2 && !policyState.hasPolicyChanges()) {

			// This branch is reached only when 0x2 is clear and no policy changes are pending;
			// otherwise the final branch shows those first, and the restarted chain comes back
			// here.
			if ((notificationFlags & 0x8000) == 0x8000) {
				// consent dialog after an update
				showInfoDialog(context, StartReason.APP_UPDATE, preferences, 
								notificationFlags &~ 0x8000, policyState);
	
			} else if ((notificationFlags & 0x2000) == 0x2000) {
				// simple changelog
				ButtonDialog changelogDialog = createUpdateDialog(context);
				showDialog(context, preferences, notificationFlags & ~0x2000, 
						policyState, changelogDialog);
			
			} else if ((notificationFlags & 0x4) == 0x4) {
				// external storage warning
				SharedPreferences.Editor edit = preferences.edit();
				// The flag is committed before the dialog opens, so the warning counts as shown
				// even if the app closes while it is on screen.
				edit.putBoolean("sdcardshown", true);
				edit.commit();
				
				ButtonDialog sdcardDialog = DialogFactory.showTitledResDialog(context, 
																		   StringResources.sdcard_dialog_title, 
																		   StringResources.sdcard_text);
				showDialog(context, preferences, 
						   notificationFlags & ~0x4, 
						   policyState, sdcardDialog);

			} else if ((notificationFlags & 0x10000) == 0x10000) {
				// consent dialog on any other start
				showInfoDialog(context, StartReason.OTHER_START, preferences, 
						notificationFlags &~ 0x10000, policyState);

			} else if ((notificationFlags & 0x10) == 0x10) {
				// vote dialog
				ButtonDialog voteDialog = createVoteDialog(context);
				// The vote dialog clears 0x10 for the restarted chain.
				showDialog(context, preferences, notificationFlags&~0x10, policyState, voteDialog);
							
			} else if ((notificationFlags & 0x20000) == 0x20000) {
				// The battery dialog gets no restart listener, so the chain stops after it.
				new BatteryOptimizationDialog(context, preferences).show();
			}
			
		} else {
			// The final branch runs when 0x2 is set or policy changes are pending, and builds one
			// dialog that can hold both.
			boolean showChangelog = false;
			boolean showPolicyChanges = false;
			
			// short changelog
			if ((notificationFlags & 0x2) == 0x2) {
				// Only 0x2 needs clearing, because the policy part is cleared by acceptPolicy
				// through hasPolicyChanges.
				notificationFlags &= ~0x2;
				showChangelog = true;
			}
				
			if (policyState.hasPolicyChanges()) {
				showPolicyChanges = true;
			}

			EulaTracker tracker = null;
			// Tracker creation is guarded, so a failure there is logged and the dialog still opens
			// with a null tracker.
			try { 
				if (showPolicyChanges) {
					tracker = new EulaTracker(3);
				}
			} catch (Exception e) {
				Logger.logExceptionWithDetails(e, "creating EULAAndInfoTrackers");
			}
			ButtonDialog policyDilaog = createPolicyDialog(context, preferences, showChangelog, showPolicyChanges, policyState, tracker);
			// Policy changes need explicit acceptance, and a decline shows eula_fail followed by
			// the update-specific text; a changelog on its own just restarts the chain when it
			// closes.
			if (showPolicyChanges) {
				String eulaFailMsg = context.getString(StringResources.eula_fail) +
									 context.getString(StringResources.eula_fail_on_update);
				showDialogWithDismiss(context, preferences, notificationFlags, policyState, policyDilaog, eulaFailMsg, tracker);
			} else {
				showDialog(context, preferences, notificationFlags, policyState, policyDilaog);
			}
		}
	}

	// show normal dialog with listener that restart showing startup dialogs
	private static void showDialog(Context context, SharedPreferences preferences, int notificationFlags,
								   PolicyState policyState, ButtonDialog dlg) {
		
		// The listener keeps the flags exactly as passed, so callers must clear the bit of the
		// dialog being shown, or the same dialog returns after every dismissal.
		OnDismissListener listener = new RestartStartupDialogsListener(context, preferences, notificationFlags, policyState);
		dlg.setOnDismissListener(listener);		
		dlg.show();
	}
	
	// show eula dialog with listener that restart showing startup dialogs
	private static void showDialogWithDismiss(Context context, SharedPreferences preferences, int notificationFlags, 
											  PolicyState policyState, ButtonDialog dlg, String failMessage, EulaTracker tracker) {
		// The one-element array lets ConsentListener write the result that EulaDeclineListener
		// reads after dismissal.
		final boolean[] accept = { false };
		dlg.setButtonListener(new ConsentListener(accept));
		dlg.setOnDismissListener(new EulaDeclineListener(accept, tracker, context, failMessage, policyState, preferences, notificationFlags));

		dlg.show();
	}
	
	/**
	 * Consent dialogs use ReshowDialogsListener, which calls showStartupDialogs again with the
	 * flags it is given.
	 */
	private static void showInfoDialog(Context context, StartReason reason, SharedPreferences preferences, 
									   int notificationFlags, PolicyState policyState) {
		GdprConsentDialog2 dlg = new GdprConsentDialog2(context, reason);
		dlg.setOnDismissListener(new ReshowDialogsListener(context, preferences, notificationFlags, policyState));
		dlg.show();
	}
	
	/**
	 * Builds a scrolling column holding the EULA text at size 13 and a button that opens the full
	 * text, wrapped in a dialog titled eula_title with an eula_ok button and no callback.
	 */
	private static ButtonDialog createEulaDialog(Context context, String eulaText, EulaTracker tracker) {
		ScrollView sw = new ScrollView(context);
		sw.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, 
				   										 DeviceUtils.NO_VALUE));
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		sw.addView(content);
		
		final TextView textView = new TextView(context);
		textView.setTextSize(13);
		textView.setText(eulaText);
		content.addView(textView);

		final TextButton ctrlShowEULA = new TextButton(context);
		ctrlShowEULA.setText(StringResources.eula_show_full);
		ctrlShowEULA.setOnClickListener(new ShowEulaListener(context, tracker));
    	ctrlShowEULA.setGravity(Gravity.CENTER);
    	ctrlShowEULA.setPadding(10, 15, 10, 15);
		content.addView(ctrlShowEULA);
		
		return DialogFactory.showViewDialogWithCallback(context, StringResources.eula_title, 
				StringResources.eula_ok, sw, null);		
	}

	/**
	 * Builds the changelog part when showChangelog is set and the policy part when showPolicy is
	 * set, then picks the layout. With both, they are stacked with a divider and accept/no
	 * buttons; with the changelog alone there is an OK dialog; otherwise the policy part gets
	 * accept/no buttons.
	 */
	private static ButtonDialog createPolicyDialog(Context context, SharedPreferences preferences, boolean showChangelog,
												   boolean showPolicy, PolicyState policyState, EulaTracker tracker) {
		
		ScrollView versionHistoryList = null;
		if (showChangelog) {
			Resources res = context.getResources();
			versionHistoryList = DialogFactory.buildMultiTextView(context, res.getStringArray(ArrayResourceIds.changes_titles), 
										res.getString(StringResources.version), res.getStringArray(ArrayResourceIds.changes_texts),
										1, StringResources.changelog_shortchangelog_info);
		}
		
		LinearLayout policyView = null;
		
		if (showPolicy) {
			policyView = new LinearLayout(context); 
			policyView.setOrientation(LinearLayout.VERTICAL);

			// The text starts from the base string and adds one " - " line per added change, one
			// per removed change through the policy_changes_added template, and one per restored
			// change through policy_changes_removed, with "$1" replaced by the change's own
			// string. A stored version of 70 gives one added line and one removed line.
			String policyText = context.getString(StringResources.policy_changed_base);
			// Each entry is an Integer string resource id, which is resolved here through
			// context.getString.
			List list = policyState.getAddedChanges();
			if (list.size() > 0) {
				for (Iterator iter = list.iterator(); iter.hasNext();) {
					policyText += "\n - " + context.getString(((Integer)iter.next()).intValue());
				}
			}
			list = policyState.getRemovedChanges();
			if (list.size() > 0) {
				String template = context.getString(StringResources.policy_changes_added);
				for (Iterator iter = list.iterator(); iter.hasNext();) {
					policyText += "\n - " + template.replace("$1", context.getString(((Integer)iter.next()).intValue()));
				}			
			}
			list = policyState.getRestoredChanges();
			if (list.size() > 0) {
				String template = context.getString(StringResources.policy_changes_removed);
				for (Iterator iter = list.iterator(); iter.hasNext();) {
					policyText += "\n - " + template.replace("$1", context.getString(((Integer)iter.next()).intValue()));
				}			
			}
			
			final TextView textView = new TextView(context);
			textView.setText(policyText);
			policyView.addView(textView);

			final TextButton ctrlShowEULA = new TextButton(context);
			ctrlShowEULA.setText(StringResources.eula_show_full);
			ctrlShowEULA.setOnClickListener(new ShowPolicyListener(context, tracker));
	    	ctrlShowEULA.setGravity(Gravity.CENTER);
	    	ctrlShowEULA.setPadding(10, 25, 10, 25);
	    	policyView.addView(ctrlShowEULA);
	    	
	    	TextView text = new TextView(context);
			text.setText(StringResources.policy_changed_accept);
			policyView.addView(text);
			
			String accept = context.getString(StringResources.policy_changed_send_old_paid);
			// When policy_changed_send_old_paid is empty, no view is added; only non-empty text
			// gets the small size-10 line.
			if (accept.length() > 0) {
				text = new TextView(context);
				text.setTextSize(10);
				text.setPadding(0, 10, 0, 5);
				text.setText(accept);
				policyView.addView(text);
			}
		}

		ButtonDialog dialog = null;
		// In the combined layout the changelog is added with weight 1 and the policy part without
		// weight, separated by a 1-pixel-high divider with 20-pixel top and bottom margins and a
		// white privacy heading.
		if (versionHistoryList != null && policyView != null) {
			LinearLayout content = new LinearLayout(context);
			content.setOrientation(LinearLayout.VERTICAL);
			content.addView(versionHistoryList, new LinearLayout.LayoutParams(
					DeviceUtils.NOT_SET,
					DeviceUtils.NO_VALUE, 
					1));
			
    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, 1);
			params.setMargins(0, 20, 0, 20);
			View separator = new View(context);
			separator.setBackgroundResource(DrawableRes.divider_list);
	    	content.addView(separator, params);
			
	    	TextView textView = new TextView(context);
	    	textView.setText(StringResources.eula_title_privacy);
	    	textView.setTextSize(18);
	    	textView.setTextColor(Color.WHITE);
	    	content.addView(textView);

	    	content.addView(policyView, new LinearLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NO_VALUE));

	    	dialog = DialogFactory.showViewButtonsDialog(context, 
	    												 StringResources.changelog_dialog_title, 
	    												 content, 
	    												 StringResources.btn_accept, 
	    												 StringResources.btn_no, 
	    												 null);
	    	
		} else if (versionHistoryList != null) {
			dialog = DialogFactory.showViewDialogWithOk(context, StringResources.changelog_dialog_title, 
		            versionHistoryList, null);
	    
		} else {
			dialog = DialogFactory.showViewButtonsDialog(context, 
					 StringResources.eula_title_privacy, 
					 policyView, 
					 StringResources.btn_accept, 
					 StringResources.btn_no,
					 null);			
		}
		return dialog;
	}

	private static ButtonDialog createUpdateDialog(Context context) {
		// Builds a one-entry changelog from ver_current and the text resource
		// DatabaseUpgrader.changesTextResId, shown with an OK button.
		String[] headlines = new String[] { context.getString(StringResources.ver_current) };
		String[] texts = new String[] { context.getString(DatabaseUpgrader.changesTextResId) };
		ScrollView versionHistoryList = DialogFactory.buildMultiTextView(context, headlines, 
								context.getString(StringResources.version), texts,
								1, StringResources.changelog_shortchangelog_info);
		return DialogFactory.showViewDialogWithOk(context, StringResources.changelog_dialog_title, 
									   versionHistoryList, null);
	}
	
	/**
	 * Shows the vote text above a disabled RatingBar fixed at five stars; the positive button is
	 * handled by VoteLinkListener.
	 */
	private static ButtonDialog createVoteDialog(Context context) {
		ScrollView scrollView = new ScrollView(context);			
		scrollView.setPadding(5, 5, 5, 5);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, 
																  DeviceUtils.NO_VALUE));

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);	
		scrollView.addView(content);
		
		// text
		final TextView textView = new TextView(context);
		textView.setText(StringResources.vote_dialog_text);	
		content.addView(textView);
		
		// stars
		RatingBar bar = new RatingBar(context);
		bar.setRating(5);
		bar.setEnabled(false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtils.NOT_SET, 
			  		 												 	 DeviceUtils.NOT_SET);
		params.gravity = Gravity.CENTER;
		params.topMargin = 15;
		params.leftMargin = 5;
		params.rightMargin = 5;
		content.addView(bar, params);

		return DialogFactory.showViewButtonsDialog(context, 						
				StringResources.vote_dialog_title,
				scrollView,
				StringResources.vote_dialog_ok,
				StringResources.btn_no, 
				new VoteLinkListener(context));
	}
}
