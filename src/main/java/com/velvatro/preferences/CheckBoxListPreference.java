/*
 * Stores which entries of a multi-choice list are ticked, as a string with one '1' or '0' per
 * entry. On attach, checkedItems is loaded from the stored value. The dialog then shows the
 * entries against that array, and closing it with a positive result encodes the array back into a
 * string and stores it. A cancel or a rejected change reloads the array from the stored value, so
 * the array and the stored string agree outside the dialog.
 */
package com.velvatro.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.soldezo.alarmclock.lib.StyleableIds;
import com.velvatro.util.DeviceUtils;

public class CheckBoxListPreference extends MultiLineListPreference{
    /**
     * Holds one flag per entry, in entry order, and is read by the dialog and by the summary.
     */
    boolean[] checkedItems;
    private CharSequence[] shortEntries;
    private String noneSelectedText;
    private String allSelectedText;
    private boolean autoUpdateSummary;
    private String summaryText;

    public CheckBoxListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableIds.CheckBoxListPreference);
        shortEntries = a
                .getTextArray(StyleableIds.CheckBoxListPreference_entriesShort);
        noneSelectedText = a
                .getString(StyleableIds.CheckBoxListPreference_noneSelected);
        allSelectedText = a
                .getString(StyleableIds.CheckBoxListPreference_allSelected);
        autoUpdateSummary = a.getBoolean(StyleableIds.CheckBoxListPreference_updateSummary,false);

        a.recycle();
        
        // Starts with every flag false and sized to the entry count, so the dialog has an array
        // even before a value is loaded.
        checkedItems = new boolean[getEntries().length];
    }
    
    @Override
    protected void onAttachedToActivity() {
    	loadCheckedFromValue();
    	if (autoUpdateSummary) {
            refreshSummary();
    	}
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        
        MultiChoiceListener multiChoiceListener = new MultiChoiceListener(this);
        // The same checkedItems array is handed to the dialog, so the ticks it starts with are the
        // loaded flags.
        builder.setMultiChoiceItems(getEntries(), checkedItems,
                multiChoiceListener);
    }

    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Builds the stored form one character per flag; with three entries where the first
            // and third are ticked the result is "101".
            String newValue = "";
    		for(int i = 0; i < checkedItems.length; i++) {
                  boolean checked = checkedItems[i];
                  if(checked) {
                	  newValue += 1;
                  } else {
                	  newValue += 0;
                  }
            }
            // setValue also reloads checkedItems from the new string; on rejection the flags are
            // reloaded from the old value, which drops the ticks made in the dialog.
            if (callChangeListener(newValue)) {
                setValue(newValue);
            } else {
                loadCheckedFromValue();
            }
            if (autoUpdateSummary) {
                refreshSummary();
            }
        } else {
            // On cancel, any changes made to checkedItems while the dialog was open are discarded
            // by re-reading the stored value.
            loadCheckedFromValue();
        }
    }
    
    /**
     * A missing value gives an all-false array sized to the entries; otherwise the array length
     * follows the stored string, not the entry count.
     */
    private void loadCheckedFromValue() {
        String value = getValue();
        if (value != null) {
            checkedItems = parseChecked(value);
        } else {
            checkedItems = new boolean[getEntries().length];
        }
    }
          
    /**
     * Any character other than '1' counts as unticked, so "1x0" gives true, false, false.
     */
    public boolean[] parseChecked (String value) {
    	boolean[] retVal = new boolean[value.length()];
    	if(value != null) {
            for(int i = 0; i < value.length(); i++) {
            	if(value.charAt(i) == '1') {
            		retVal[i] = true;
            	} else {
            		retVal[i] = false;
            	}
            }
        }
    	return retVal;
    }

    @Override
    public void setValue(String value) {
    	// Keeps checkedItems in step with every value change, including the one made when the
    	// dialog closes.
    	super.setValue(value);
    	loadCheckedFromValue();
    }
    
    @Override
    public void setSummary(CharSequence summary) {
        summaryText = (String)summary;
        super.setSummary(summary);
    }
    
    /**
     * Builds the summary from the current flags, the short entry labels and the texts for the
     * none-selected and all-selected cases.
     */
    public void refreshSummary() {
        setSummary(DeviceUtils.joinSelected(getCheckedItems(), shortEntries, noneSelectedText, allSelectedText));
    }

    protected boolean[] getCheckedItems() {
        return checkedItems;
    }
    
}
