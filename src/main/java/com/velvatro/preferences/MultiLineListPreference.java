package com.velvatro.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Displays a ListPreference whose title text is shown across multiple lines.
 */
public class MultiLineListPreference extends ListPreference {

    public MultiLineListPreference(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
    }

    public MultiLineListPreference(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public MultiLineListPreference(Context context) {
	super(context);
    }

    @Override
    protected void onBindView(View view) {
	super.onBindView(view);
	// Let the title span multiple lines, if necessary.
	TextView tv = (TextView) view.findViewById(android.R.id.title);
	// A custom layout may have no android.R.id.title. The title is then left as it is.
	if (tv != null) {
	    tv.setSingleLine(false);
	}
    }

}
