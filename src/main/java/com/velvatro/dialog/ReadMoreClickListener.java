/*
 * Read-more button handler for FirstRunDialog. A flag fixed at construction decides whether a
 * click opens the sony notice's detail dialog or the SD-card one, shown in the given context.
 */
package com.velvatro.dialog;

import android.content.Context;
import android.view.View;

class ReadMoreClickListener implements View.OnClickListener {
	final FirstRunDialog owner;
	private final Context context;
    private final boolean sonyLink;
	
	ReadMoreClickListener(FirstRunDialog owner, boolean sonyLink, Context context) {
		this.owner = owner;
		this.sonyLink = sonyLink;
		this.context = context;
	}
	
	@Override
	public void onClick(View v) {
		if (sonyLink)
			owner.showSonyInfo(context);
		else
			owner.showSdcardInfo(context);
	}
	
}
