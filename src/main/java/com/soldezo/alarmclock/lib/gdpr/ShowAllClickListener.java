/*
 * Reveals a consent item's hidden views: the click hides the show-all button itself and sets every
 * view in the item's itemViews list to visible.
 */
package com.soldezo.alarmclock.lib.gdpr;

import android.view.View;

import com.velvatro.views.TextButton;

import java.util.ArrayList;

class ShowAllClickListener implements View.OnClickListener {
	final ConsentItemView dialog;
	private final TextButton showAllButton;

	ShowAllClickListener(ConsentItemView itemView, TextButton button)
	{
		dialog = itemView;
		
		showAllButton = button;
	}

	@Override
	public void onClick(View view)
	{
		showAllButton.setVisibility(View.GONE);
		for (View itemView : (ArrayList<View>) dialog.itemViews)
		{
			itemView.setVisibility(View.VISIBLE);
		}

	}
}
