/*
 * Checkbox preference whose title can wrap over several lines instead of being cut to one.
 */
package com.velvatro.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MultilineCheckBoxPreference extends CheckBoxPreference {

	public MultilineCheckBoxPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public MultilineCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultilineCheckBoxPreference(Context context) {
		super(context);
	}
	
    @Override 
    protected void onBindView(View view) { 
        super.onBindView(view); 
        // Looks up the standard title view of the bound layout; a layout without one is left as it
        // is.
        TextView textView = (TextView) view.findViewById(android.R.id.title); 
        if (textView != null) { 
                textView.setSingleLine(false); 
        } 
    } 

}
