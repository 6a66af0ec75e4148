/*
 * Shared base for per-task settings screens. onCreate reads the XML resource, task ID and
 * description resources from the fragment arguments, wires a description dialog and a test button,
 * then binds change listeners for the keys a subclass returns from getWatchedKeyIds. The tracker
 * from TasksPreferencesFragment may be null, so each call to it is guarded, and it is released on
 * destroy or back press after reporting the task as closed. Subclasses extend the test arguments
 * through putArguments.
 */
package com.soldezo.alarmclock.lib.fragments.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.activities.ActivityMain;
import com.soldezo.alarmclock.lib.fragments.WUMTestFragment;
import com.soldezo.alarmclock.lib.wums.WakeUpMethod;
import com.velvatro.alarm.tracking.TasksConfigTracker;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.util.PreferencesHelper;

@SuppressLint("ValidFragment")
public class TaskPreferencesBase extends BasePreferenceFragment{
	SharedPreferences prefs;
	Context context;
	int taskId;
	TasksConfigTracker taskController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getActivity();
		
		prefs = PreferencesHelper.getPreferences(context);	 
		
		//parse args
		Bundle arguments = getArguments();
		// Arguments must be set before onCreate; an absent int reads as 0 and an absent boolean as
		// false.
		int prefRes = arguments.getInt("prefRes");
		final boolean multi = arguments.getBoolean("multi");
		taskId = arguments.getInt("taskId");
		final int descRes = arguments.getInt("descRes");
		// titleRes is read only for multi screens, since only the full dialog shows a title.
		final int titleRes = multi ? arguments.getInt("titleRes") : 0;

		addPreferencesFromResource(prefRes);
		
		//show description
		findPreference( getString(StringResources.method_description_key)).setOnPreferenceClickListener(new OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference) {
				if (taskController != null){
					taskController.onTaskDescPressed(taskId);
				}
				(multi ? DialogFactory.buildFullDialog(context, 0,
							titleRes,
							descRes,
							StringResources.btn_ok, 0, null)
						: DialogFactory.showResDialog(context, descRes)).show();

				return true;
			}			
		});
		
		//test task
		findPreference(getString(StringResources.method_test_key)).setOnPreferenceClickListener(new OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference) {
				if (taskController != null){
					taskController.onTaskTestOpenned(taskId);
				}
				Bundle arguments = new Bundle();

				arguments.putInt("diff", (taskId == 5) ? 2 : 1); 
	   			arguments.putInt(WUMTestFragment.methodId, taskId);
				arguments.putInt(WakeUpMethod.startedFromExtra, 3);
	   			// putArguments runs after the fixed entries, so a subclass can add to them or
	   			// replace any of them.
	   			putArguments(arguments);
	   			
	   			android.support.v4.app.Fragment frag = new WUMTestFragment();
				frag.setArguments(arguments);
	   			ActivityMain.replaceFragment(frag);
				
	   			return true;
	   		}
	   	});
		
		// Must run after addPreferencesFromResource because it looks up the watched keys; it also
		// sets taskController, which the click listeners read only when clicked.
		bindTaskListeners();
	}
	
	protected void putArguments(Bundle arguments) {
		
	}

	private void bindTaskListeners(){
		taskController = TasksPreferencesFragment.getTracker();
		int[] watchedKeyIds = getWatchedKeyIds();
		if (watchedKeyIds != null){
			for (int keyId : watchedKeyIds){
				// Each watched key gets a listener that reports a basic change and always accepts
				// the new value, replacing any earlier change listener on that preference.
				findPreference(getString(keyId)).setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						notifyTaskChanged();
						
						return true;
					}
				});
			}
		}	
	}
	
	protected void notifyTaskChanged(){
		if (taskController != null){
			taskController.markBasicChanged(taskId);
		}
	}
	
	protected int[] getWatchedKeyIds(){
		return null;
	}

	@Override
	public void onDestroy() {
		// This and allowBackPress both report the close and clear the tracker, so whichever runs
		// first reports it once and the other finds null.
		if (taskController != null){
			taskController.onTaskClosed(taskId);
			taskController = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean allowBackPress() {
		if (taskController != null){
			taskController.onTaskClosed(taskId);
			taskController = null;
		}
		return super.allowBackPress();
	}
}
