/*
 * Base view for a wake-up task: a vertical, horizontally centered LinearLayout that reads its
 * launch source from the extras, loads preferences and reports back through a required
 * WUMListener. Subclasses end a task through finishWakeUp, onCancel or onErrorFinish, all of which
 * run onDestroy before telling the listener. They report outcomes through notifyResult. The
 * lifecycle hooks log through Logger with the tag as prefix, and the tracker and helper calls run
 * only when those objects exist.
 */
package com.soldezo.alarmclock.lib.wums;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.velvatro.dialog.CheckListener;
import com.velvatro.logger.LogSenderActivity;
import com.velvatro.logger.LogSenderActivity.ErrorIDs;
import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.alarm.tracking.ScreenTracker;
import com.velvatro.alarm.tracking.TaskBaseTracker;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.PreferencesHelper;

/**
 * Base class for the wake-up methods. This class supplies some helper methods and members for its subclasses.
 * 
 */
@SuppressLint("ViewConstructor")
public class WakeUpMethod extends LinearLayout {

	/**
	 * Extras key for startedFrom. Bundle.getInt returns 0 when the key is absent, and extras must
	 * be non-null or the constructor fails.
	 */
	public static String startedFromExtra = "STARTED_FROM";
	
	int startedFrom;
	CheckListener options = null;
	Activity activity;
	Context baseContext;
	LayoutInflater inflater;
	WUMListener listener;
	SharedPreferences prefs;
	TaskBaseTracker helper;
	ScreenTracker tracer;
	String tag;
	protected boolean isErrorFinish;

	public WakeUpMethod(String aTag, Activity activity, WUMListener listener1,	Bundle extras){
		this(aTag, activity, listener1, null, extras);
	}

	public WakeUpMethod(String aTag, Activity activity, WUMListener listener1, CheckListener options1, Bundle extras){
		super(activity);
		this.options = options1;
		this.tag = aTag;
		// The listener is checked before any field is set, so a null listener aborts construction.
		if(listener1 == null)
			throw WakeUpMethod.<RuntimeException>throwUnchecked(new Exception("WUMListener cant be null"));
		this.startedFrom = extras.getInt(startedFromExtra);
		this.activity = activity;
		this.baseContext = activity.getBaseContext();
		this.listener = listener1;
		this.prefs = PreferencesHelper.getPreferences(activity);
		this.isErrorFinish = false;
		// The tracer exists only if tracking was enabled at construction; onShown checks it for
		// null.
		if (TrackingHub.isEnabled())
			tracer = new ScreenTracker(this.getClass());
		initLayout();
	}
	
	private void initLayout(){
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE);
		// Weight 1 lets the view take a share of the free space in a LinearLayout parent.
		params.weight = 1;
		this.setLayoutParams(params);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	public void saveState(Bundle outState){
	}
	
	protected void onCancel(){
		finishWakeUp();
	}
	
	protected void onErrorFinish(){
		// The flag is set before finishWakeUp, so the listener's onFinish already sees
		// getIsErrorFinish return true.
		isErrorFinish = true;
		finishWakeUp();
		LogSenderActivity.showError(baseContext, ErrorIDs.UNKNOWN);
	}
	
	protected void finishWakeUp(){
		// Cleanup runs before the listener hears the task has finished.
		onDestroy();
		listener.onFinish();
	}
	
	protected void onDismiss(){
		// Dismissal is reported as result 0 through the same path as notifyResult.
		notifyResult(0);
	}
	
	protected void notifyResult(int result){
		listener.onResult(result);
	}
	
	protected void logEvent(String event){
		Logger.log(tag + ": " + event);
	}
	
	public boolean getIsErrorFinish(){
		return isErrorFinish;
	}

	public void onShown(){
		logEvent("onShown");
		if(tracer != null)
			tracer.trackScreen();
	}

	public void onDestroy(){
		logEvent("onDestroy");
		// helper is not assigned in this class, so this call and the one in onPause run only if
		// something else sets it.
		if(helper != null)
			helper.onTaskEnded();
	}
	
	public void onStart(){
		logEvent("onStart");
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
	}
	
	public void onStop(){
		logEvent("onStop");
	}
	
	public void onPause(){
		if(helper != null)
			helper.markChanged();
	}
	
	public void restoreState(Bundle state){	
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
		// At the call site T is inferred as RuntimeException, so the compiler accepts the
		// undeclared checked Exception; the erased cast lets it propagate unchanged. The method
		// never returns, and its return type only lets callers write throw.
		throw (T) thrown;
	}
	
	/**
	 * Call back for handling the results of the wake up
	 *
	 */
	public static interface WUMListener {
		/**
		 * This method is called when the wake up gives a result.
		 */
		void onResult(int success);

		/**
		 * This method is called when the wake up gives an intent result
		 */
		void onIntentResult(Intent aIntent, int resultCode);

		/**
		 * This method is called when the wake up is finished.
		 */
		void onFinish();
	}
}
