/*
 * Extends the consent item view so that its processing section also offers a right-aligned button
 * that opens the partners dialog. The button starts hidden and joins the item's list of views, so
 * it is revealed together with them.
 */
package com.soldezo.alarmclock.lib.gdpr;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.util.DeviceUtils;
import com.velvatro.views.TextButton;

public class ExtendedConsentDialog extends ConsentItemView {

	public ExtendedConsentDialog(Context context, Resources resources,
			GdprViewFactory viewFactory, int index, String firstText, String secondText,
			String thirdText, String fourthText) {
		super(context, resources, viewFactory, index, firstText, secondText, thirdText, fourthText);
	}

	@Override protected void addProcessingSection(String processingText) {
		super.addProcessingSection(processingText);

		TextButton showPartners = new TextButton(context);
		showPartners.setText(StringResources.gdpr_proc_all);
		showPartners.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
		showPartners.setOnClickListener(new ShowPartnersClickListener(this));
		LinearLayout.LayoutParams pParams = new LinearLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
		pParams.gravity = Gravity.RIGHT;
		showPartners.setLayoutParams(pParams);

		// Added after the base section's views, so it follows them. GONE keeps it out of the
		// layout until it is revealed.
		addView(showPartners);
		showPartners.setVisibility(View.GONE);
		itemViews.add(showPartners);

	}

	/**
	 * Builds a fresh partners dialog on each call, so paging always starts from the first page.
	 */
	final void showPartnersDialog()
	{
		GdprPartnersDialog partnersDialog = new GdprPartnersDialog(context);
		partnersDialog.show();
	}


}
