/*
 * List preference whose summary shows the label of the selected entry. When updateSummary is set
 * in the attributes, the summary is refreshed on attach, after a positive dialog close and on
 * every setValue.
 */
package com.velvatro.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.soldezo.alarmclock.lib.StyleableIds;

public class SummaryUpdatingListPreference extends MultiLineListPreference {
	
	private boolean autoUpdateSummary;

	public SummaryUpdatingListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,StyleableIds.SummaryUpdatingListPreference);
		autoUpdateSummary = a.getBoolean(StyleableIds.SummaryUpdatingListPreference_updateSummary,false);
		a.recycle();
	}
	
	@Override
	protected void onAttachedToActivity() {
		super.onAttachedToActivity();
		if (autoUpdateSummary) {
			refreshSummary();
		}
	}
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		 // Only a positive close refreshes, because a cancel leaves the selection unchanged.
		 if (positiveResult && autoUpdateSummary) {
			 refreshSummary();
		 }
	}
    
    public void refreshSummary() {
        // getEntry gives the label that matches the current value, not the stored value itself.
        setSummary(getEntry());
    }
    
    @Override
    public void setValue(String value) {
        super.setValue(value);
        // Also covers values set in code, so the summary follows changes made outside the dialog.
        if (autoUpdateSummary) {
        	refreshSummary();
        }
    }

}
