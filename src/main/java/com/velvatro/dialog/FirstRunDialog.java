/*
 * Shows the first-run or info dialog: a scrolling list of titled entries from resource arrays,
 * with an optional sony notice (when DeviceUtils.isOemBrand() is true) and an SD-card notice
 * spliced in, each with a read-more link. The two factory methods decide which notices apply, and
 * they create an AppInfoTracker only when tracking is enabled. A read-more click opens a detail
 * dialog and sets a flag. When this dialog regains window focus, the flag is cleared and the
 * matching closed event is reported. Dismissing reports an event first. Every tracker call is
 * skipped when no tracker exists.
 */
package com.velvatro.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.AlarmApplication;
import com.soldezo.alarmclock.lib.R;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.alarm.tracking.AppInfoTracker;
import com.velvatro.util.DeviceUtils;
import com.velvatro.views.TextButton;

public class FirstRunDialog extends ButtonDialog {

    /**
     * This is null when tracking is disabled, so every use is null-checked.
     */
    AppInfoTracker listener;
	/**
	 * Set when a detail dialog opens, so that the next focus gain can report it as closed.
	 */
	private boolean sdcardShown;
	private boolean sonyShown;

	public FirstRunDialog(Context context, int titleResId, boolean showSonyInfo, boolean showSdcardInfo, AppInfoTracker listener) {
		super(context, titleResId, R.string.btn_ok, 0, 0, null);
		sdcardShown = false;
		sonyShown = false;
		this.listener = listener;
    	buildContent(context, showSonyInfo, showSdcardInfo);
	}
	
	/**
	 * Here the SD-card flag comes from the caller, while createInfoDialog works it out itself from
	 * DeviceUtils.isOnExternalStorage.
	 */
	public static FirstRunDialog createFirstRunDialog(Context context, boolean showSdCardWarning) {
        boolean showSonyInfo = DeviceUtils.isOemBrand();
        AppInfoTracker listener = null;
        if (TrackingHub.isEnabled()) {
            listener = new AppInfoTracker(1, showSonyInfo,
                    showSdCardWarning);
        }
        return new FirstRunDialog(context, R.string.first_run_info_dialog_title, showSonyInfo, showSdCardWarning, listener);
	}

	public static FirstRunDialog createInfoDialog(Context context) {
        boolean showSonyInfo = DeviceUtils.isOemBrand();
		boolean sdcard = DeviceUtils.isOnExternalStorage(context);
        AppInfoTracker listener = null;
        if (TrackingHub.isEnabled()) {
            listener = new AppInfoTracker(2, showSonyInfo, sdcard);
        }
		return new FirstRunDialog(context, R.string.btn_info, showSonyInfo, sdcard, listener);
	}

    /** Creates a ScrollView with list of titles from arrays. */
    private void buildContent(Context context, boolean showSonyInfo, boolean showSdcardInfo) {
    	Resources res = context.getResources();

    	// Loading titles and texts
    	String[] gen_titles = res.getStringArray(R.array.first_run_info_titles);
    	String[] gen_texts = res.getStringArray(R.array.first_run_info_texts);
    	boolean hint = AlarmApplication.initialized;
		// Notices go after the first general entry, or after the second once
		// AlarmApplication.initialized is set. For example, initialized with both flags gives sony=2
		// and sdcard=3, and the general entries fill 0, 1, 4 and onward.
		int index = hint ? 2 : 1;
		int sony = -1;
		if (showSonyInfo) {
			sony = index;
			++index;
		}
		int sdcard = -1;
		if (showSdcardInfo) {
			sdcard = index;
			++index;
		}
		// insert counts the notices, 0 to 2, which is how many extra slots the merged arrays need.
		int insert = (sony == -1 ? 0 : 1) + (sdcard == -1 ? 0 : 1);
    	String[] titles;
    	String[] texts;
    	// With no notices, the resource arrays are used as they are.
    	if (insert == 0) {
        	titles = gen_titles;
        	texts = gen_texts;
    	} else {
        	titles = new String[gen_titles.length + insert];
        	texts = new String[titles.length];
        	int curGen = 0;
        	// Walks every merged slot. Notice slots take fixed strings, and every other slot takes
        	// the next general entry, so the general entries keep their order around the notices.
        	// gen_texts is read at the same positions as gen_titles, so it must be at least as
        	// long.
        	for (index = 0; index < titles.length; ++index) {
        		if (index == sony) {
            		titles[index] = res.getString(R.string.important);
        			texts[index] = res.getString(R.string.sony_info_text_short);
        		} else if (index == sdcard) {
            		titles[index] = res.getString(R.string.important);
        			texts[index] = res.getString(R.string.sdcard_text_short);
        		} else {
        			titles[index] = gen_titles[curGen];
        			texts[index] = gen_texts[curGen];
        			++curGen;
        		}
        	}
    	}
    	
    	// Preparing resources
    	ScrollView scrollv = new ScrollView(context);
    	scrollv.setLayoutParams(new LinearLayout.LayoutParams(com.velvatro.util.DeviceUtils.NO_VALUE, com.velvatro.util.DeviceUtils.NO_VALUE));
    	LinearLayout box = new LinearLayout(context);
    	box.setOrientation(LinearLayout.VERTICAL);
    	scrollv.addView(box);
    	// A one-pixel-high divider with 10px margins above and below.
    	LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE,1);
        divParams.setMargins(0,10,0,10);
        for (index = 0; index < titles.length; ++index) {
	        	View divider = new View(context);
	        	divider.setBackgroundResource(R.drawable.divider_list);
	        	TextView titleView = new TextView(context);
	        	titleView.setTextSize(15);
	        	titleView.setTextColor(Color.WHITE);
	        	titleView.setText(titles[index]);
	        	box.addView(titleView);
	        	TextView messageView = new TextView(context);
	        	messageView.setTextSize(13);
	        	messageView.setText(texts[index]);
	        	box.addView(messageView);
	    		// Only notice entries get a right-aligned read-more button, and its listener opens
	    		// the sony or SD-card detail depending on which slot this is.
	    		if (index == sony || index == sdcard) {
	            	TextButton linkBtn = new TextButton(context);
	            	linkBtn.setTextSize(13);
	            	linkBtn.setText(R.string.btn_read_more);
	            	linkBtn.setPadding(5, 5, 5, 5);
	            	LinearLayout.LayoutParams linkParams = new LinearLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NO_VALUE);
	            	linkParams.gravity = Gravity.RIGHT;
	            	linkBtn.setOnClickListener(new ReadMoreClickListener(this, index == sony, context));
	            	box.addView(linkBtn, linkParams);
	        	}
	        	// The last entry gets no divider after it.
	        	if (index < titles.length - 1)
	        		box.addView(divider, divParams);
           }
        addContentView(scrollv);
	}

    /**
     * Reports the opening and marks the sony detail as shown so that onWindowFocusChanged can
     * report its close, then shows the full text in a new dialog.
     */
    final void showSonyInfo(Context context) {
		if (listener != null)
			listener.onBatterySaverOpened();
		sonyShown = true;
        DialogFactory.showResDialog(context, R.string.sony_info_text).show();
	}
	
	final void showSdcardInfo(Context context) {
		if (listener != null)
			listener.onSdCardOpened();
		sdcardShown = true;
        DialogFactory.showResDialog(context, R.string.sdcard_text).show();
	}
	
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
    	// Focus returns once the detail dialog closes. Only one flag is cleared per focus gain,
    	// sony first, so each opening gets a single closed event.
    	if (hasFocus) {
    		if (sonyShown) {
    			sonyShown = false;
    			if (listener != null)
    				listener.onBatterySaverClosed();
    		} else if (sdcardShown) {
    			sdcardShown = false;
    			if (listener != null)
    				listener.onSdCardClosed();
    		}
    	}
    	super.onWindowFocusChanged(hasFocus);
    }

	@Override
	public void dismiss() {
		// The tracker hears of the dismissal before the dialog itself goes away.
		if (listener != null)
			listener.onAppInfoDismissed();
		super.dismiss();
	}

}
