package com.soldezo.alarmclock.lib.gdpr;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.ColorResourceIds;
import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.soldezo.alarmclock.lib.DrawableRes;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.ViewUtils;
import com.velvatro.views.TextButton;

/**
 * GDPR consent dialog that displays the options the user can choose
 * between.
 */
public class GdprConsentDialog extends ButtonDialog {

	/**
	 * May be null; a click then only dismisses the dialog.
	 */
	ConsentOptionListener callback;
	/**
	 * Raw pixel values, since setPadding takes pixels.
	 */
	private final int paddingSmall = 10;
	private final int paddingLarge = 30;
	private final int textSize; 
	private final int titleSize;
	private final Drawable dividerDrawable;
	private final int dividerColor;

	/**
	 * Creates a new consent dialog
	 * 
	 * @param context provides access to device specific resources
	 * @param titleResId the string id of the dialog's title
	 * @param title the title of the dialog
	 * @param option1Text the text to be displayed for the first option
	 * @param option2Text the text to be displayed for the second option
	 * @param option3Text the text to be displayed for the third option
	 * @param callback the callback to be called when the user clicks on an option.
	 */
	public GdprConsentDialog(Context context, int titleResId,
			String title, String option1Text,
			String option2Text, String option3Text,
			ConsentOptionListener callback) {
		super(context, titleResId, 0, 0, 0, null);
		this.callback = callback; 

		// Sizes and divider resources are loaded before buildContent, which reads them.
		Resources res = context.getResources();
		textSize = res.getDimensionPixelSize(DimenResourceIds.gdpr_text);
		titleSize = res.getDimensionPixelSize(DimenResourceIds.gdpr_title);
		dividerDrawable = res.getDrawable(DrawableRes.divider_prefs);
		dividerColor = res.getColor(ColorResourceIds.main_list_divider);
		buildContent(context, title, option1Text, option2Text, option3Text);
		
	}

	private void buildContent(Context context, String title,
			String option1Text, String option2Text, String option3Text) {
		
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		
		TextView titleText = new TextView(context);
		titleText.setText(title);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX , textSize);
		// Top and right padding reuse the text size in pixels, scaling the title's spacing with
		// its text.
		titleText.setPadding(paddingSmall, textSize, textSize , paddingSmall);
		contentLayout.addView(titleText);
		addColorDivider(context);

		// The order here fixes which button reports OPTION1, OPTION2 and OPTION3.
		addOptionButton(context, option1Text, ConsentOption.OPTION1);
		addDrawableDivider(context);
		addOptionButton(context, option2Text, ConsentOption.OPTION2);
		addDrawableDivider(context);
		addOptionButton(context, option3Text, ConsentOption.OPTION3);
		
	}


	/**
	 * The text is set in pixels from titleSize, so option buttons use the larger dimension while
	 * the title uses textSize.
	 */
	private void addOptionButton(Context context, String option1Text, ConsentOption param) {
		TextButton button1 = new TextButton(context);
		button1.setText(option1Text);
		button1.setTextSize(TypedValue.COMPLEX_UNIT_PX ,  titleSize);
		button1.setPadding(paddingLarge, paddingLarge, paddingLarge, paddingLarge);
		button1.setGravity(Gravity.CENTER);
		button1.setOnClickListener(new OptionClickListener(this, param));
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE , DeviceUtils.NOT_SET);
		contentLayout.addView(button1, buttonParams);
	}

	private void addColorDivider(Context context) {
		View divider = new View(context);
		divider.setBackgroundColor(dividerColor);
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, 1);
		divider.setLayoutParams(dividerParams);
		contentLayout.addView(divider);
	}

	private void addDrawableDivider(Context context) {
		View divider = new View(context);
		ViewUtils.setBackground(divider, dividerDrawable);
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, 1);
		divider.setLayoutParams(dividerParams);
		contentLayout.addView(divider);
	}

}
