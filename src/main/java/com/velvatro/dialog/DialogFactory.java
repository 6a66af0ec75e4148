/*
 * Static helpers that configure a DialogBuilder for common dialog shapes and return the built
 * ButtonDialog. Most pair an OK positive button with a scrolling message given as a string or a
 * resource; others add a second or third button, a custom view or a title. The array helpers load
 * parallel string arrays from resources, turn them into a scrolling list of label and text pairs
 * with buildMultiTextView, and place that view in a two-button dialog whose listener is attached
 * afterwards.
 */
package com.velvatro.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.soldezo.alarmclock.lib.DrawableRes;
import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.common.TimeStrings;
import com.velvatro.util.DeviceUtils;

/**
 * Factory methods for the application's dialogs. The dialogs are built with
 * {@code DialogBuilder} but not shown; call {@code show()} on the result.
 */
public class DialogFactory {

	/**
	 * Builds a dialog with a custom view.
	 * 
	 * @param context
	 *            activity context.
	 * @param message
	 *            the dialog message.
	 * @param view
	 *            a view to be used in the dialog.
	 * @return the built dialog.
	 */
	public static ButtonDialog showViewDialog(Context context, String message, View view) {
		// Same as buildViewDialog followed by build(), so the dialog is cancelable.
		return buildViewDialog(context, message, view).build();
	}

	/**
	 * Creates a cancelable builder for a dialog with a custom view, without
	 * building the dialog.
	 * 
	 * @param context
	 *            activity context.
	 * @param message
	 *            the dialog message.
	 * @param view
	 *            a view to be used in the dialog.
	 * @return the builder; it can be configured further.
	 */
	public static DialogBuilder buildViewDialog(Context context, String message, View view) {
		DialogBuilder builder = new DialogBuilder(context).setMessage(message).setView(view)
				.setCancelable(true);
		return builder;
	}

	public static ButtonDialog showTitledTextDialog(Context context, String title,
			String text) {
		// The title string goes to setMessage and the body text to the scrolling message; the only
		// button is OK.
		return new DialogBuilder(context).setMessage(title).setPositiveButton(
				StringResources.btn_ok).setScrollMessage(text).build();
	}

	public static ButtonDialog showTitledResDialog(Context context, int title,
			int text) {
		// Resource counterpart of showTitledTextDialog.
		return new DialogBuilder(context).setMessageRes(title).setPositiveButton(
				StringResources.btn_ok).setScrollMessageRes(text).build();
	}

	public static ButtonDialog showResDialog(Context context, int text) {
		// An OK-only dialog whose whole content is the scrolling text resource; no listener is
		// set.
		return new DialogBuilder(context).setPositiveButton(StringResources.btn_ok)
				.setScrollMessageRes(text).build();
	}

	public static ButtonDialog showResDialogWithCallback(Context context, int text,
			ButtonClickListener listener) {
		// Same as showResDialog, with the listener attached to receive the OK click.
		return new DialogBuilder(context).setPositiveButton(StringResources.btn_ok)
				.setScrollMessageRes(text).setListener(listener).build();
	}

	public static ButtonDialog showTextDialogWithCallback(Context context, String text,
			ButtonClickListener listener) {
		// String counterpart of showResDialogWithCallback.
		return new DialogBuilder(context).setPositiveButton(StringResources.btn_ok)
				.setScrollMessage(text).setListener(listener).build();
	}

	/**
	 * The text goes into a scrollable message, at the given size in sp.
	 */
	public static ButtonDialog showDualResDialog(Context context, int text, int textSizeSp) {
		// Uses addScrollMessageRes, which takes the size in sp, in place of setScrollMessageRes.
		return new DialogBuilder(context).setPositiveButton(StringResources.btn_ok)
				.addScrollMessageRes(text, textSizeSp).build();
	}

	public static ButtonDialog showStringResDialog(Context context, String text,
			int textSizeSp) {
		// String counterpart of showDualResDialog.
		return new DialogBuilder(context).setPositiveButton(StringResources.btn_ok)
				.addScrollMessage(text, textSizeSp).build();
	}

	public static ButtonDialog showTextDialog(Context context, String text) {
		return new DialogBuilder(context).setPositiveButton(StringResources.btn_ok)
				.setScrollMessage(text).build();
	}

	public static ButtonDialog showViewDialogWithCallback(Context context, int title,
			int button1, View view, ButtonClickListener listener) {
		// button1 is the single, positive button; the title id goes to setMessageRes and the view
		// is placed in the dialog.
		return new DialogBuilder(context).setPositiveButton(button1).setListener(listener)
				.setMessageRes(title).setView(view).build();
	}

	public static ButtonDialog showViewDialogWithOk(Context context, int title, View view,
			ButtonClickListener listener) {
		// Fixes the single button to OK.
		return showViewDialogWithCallback(context, title, StringResources.btn_ok, view,
				listener);
	}

	public static ButtonDialog showNeutralDialog(Context context, int message,
			int button1, int button2, ButtonClickListener listener) {
		// button1 becomes the positive button and button2 the negative one; the message is a
		// scrolling resource text with no separate title.
		return new DialogBuilder(context).setPositiveButton(button1).setNegativeButton(
				button2).setListener(listener).setScrollMessageRes(message).build();
	}

	public static ButtonDialog showStringNeutralDialog(Context context, int title,
			String message, int button1, int button2, ButtonClickListener listener) {
		return new DialogBuilder(context).setPositiveButton(button1).setNegativeButton(
				button2).setScrollMessage(message).setListener(listener).setMessageRes(
				title).build();
	}

	public static ButtonDialog showDialogWithButtons(Context context, int text, int title,
			int button1, int button2, ButtonClickListener listener) {
		// The argument named text is passed to setMessageRes and the one named title to
		// setScrollMessageRes.
		return new DialogBuilder(context).setPositiveButton(button1).setNegativeButton(
				button2).setScrollMessageRes(title).setListener(listener).setMessageRes(
				text).build();
	}

	public static ButtonDialog showViewButtonsDialog(Context context, int title, View view,
			int button1, int button2, ButtonClickListener listener) {
		return new DialogBuilder(context).setPositiveButton(button1).setNegativeButton(
				button2).setView(view).setListener(listener).setMessageRes(title).build();
	}

	public static ButtonDialog showFullDialog(Context context, int text, int title,
			int button1, int button2, int button3, ButtonClickListener listener) {
		// button2 is set as the neutral button and button3 as the negative one; as in
		// showDialogWithButtons, text goes to setMessageRes and title to setScrollMessageRes.
		return new DialogBuilder(context).setPositiveButton(button1).setNegativeButton(
				button3).setNeutralButton(button2).setScrollMessageRes(title).setListener(
				listener).setMessageRes(text).build();
	}

	public static ButtonDialog buildFullDialog(Context context, int title,
			int resourceArray, int resourceArray2, int button1, int button2,
			ButtonClickListener listener) {
		// Passes 0 as the label resource, so the entries get no label prefix.
		return showArrayDialog(context, title, resourceArray, 0, resourceArray2, button1,
				button2, listener);
	}

	public static ButtonDialog showArrayDialog(Context context, int title, int resourceArray,
			int descriptionResourceArray, int resourceArray2, int button1, int button2,
			ButtonClickListener listener) {
		// A count of 0 shows every entry, and a footer of 0 adds no footer.
		return showArrayDialogWithOptions(context, title, resourceArray,
				descriptionResourceArray, resourceArray2, button1, button2, listener,
				0, 0);
	}

	public static ButtonDialog showArrayDialogWithOptions(Context context, int title,
			int resourceArray, int labelResource, int resourceArray2, int button1,
			int button2, ButtonClickListener listener, int count, int footerResource) {
		Resources res = context.getResources();
		// labels and rawText are parallel arrays: entry i pairs labels[i] with rawText[i].
		String[] labels = res.getStringArray(resourceArray);
		String labelText = null;
		// A label resource of 0 leaves labelText null.
		if (labelResource != 0) {
			labelText = res.getString(labelResource);
		}
		String[] rawText = res.getStringArray(resourceArray2);
		ButtonDialog dialog = showListDialog(context, title, labels, labelText, rawText,
				button1, button2, listener, count, footerResource);
		return dialog;
	}

	public static ButtonDialog showListDialog(Context context, int title, String[] labels,
			String labelText, String[] rawText, int button1, int button2,
			ButtonClickListener listener, int count, int footerResource) {
		View view = buildMultiTextView(context, labels, labelText, rawText, count,
				footerResource);
		// The dialog is built with a null listener, and the given one is set afterwards, only when
		// it is non-null.
		ButtonDialog dialog = showViewButtonsDialog(context, title, view, button1,
				button2, null);
		if (listener != null) {
			dialog.setButtonListener(listener);
		}
		return dialog;
	}

	/**
	 * Each shown entry is a white 15 sp label followed by its text, with a divider between entries
	 * but not after the last; the second array needs at least as many items as there are shown
	 * entries.
	 */
	public static ScrollView buildMultiTextView(Context context, String[] labelResource,
			String labelText, String[] resourceArray2, int count, int footerResource) {
		ScrollView scrollView = new ScrollView(context);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE,
				DeviceUtils.NO_VALUE));
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(layout);
		// A count of 0 means all labels, and a count larger than the label array is capped by the
		// loop condition.
		if (count == 0) {
			count = labelResource.length;
		}
		// Each divider is 1 px high, with 10 px of margin above and below.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, 1);
		params.setMargins(0, 10, 0, 10);
		Resources res = context.getResources();
		int textSize = res.getDimensionPixelSize(DimenResourceIds.dialog_multi_text);
		// Example: three labels with count 2 show entries 0 and 1; the divider test passes for i =
		// 0 (0 < 2 and 0 < 1) and fails for i = 1, so one divider is added.
		for (int i = 0; i < labelResource.length && i < count; i++) {
			// A divider view is created on every pass but added only between entries.
			View dividerView = new View(context);
			dividerView.setBackgroundResource(DrawableRes.divider_list);
			TextView labelView = new TextView(context);
			labelView.setTextSize(15);
			labelView.setTextColor(Color.WHITE);
			if (labelText != null) {
				// With a label text, each label reads labelText, then TimeStrings.spaceInText,
				// then the array item.
				labelView.setText(labelText + TimeStrings.spaceInText + labelResource[i]);
			} else {
				labelView.setText(labelResource[i]);
			}
			layout.addView(labelView);
			TextView textView = new TextView(context);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			textView.setText(resourceArray2[i]);
			layout.addView(textView);
			if (i < labelResource.length - 1 && i < count - 1) {
				layout.addView(dividerView, params);
			}
		}
		// The footer, if any, follows the last entry in the smaller multi-text size.
		if (footerResource != 0) {
			TextView footerView = new TextView(context);
			footerView.setText(footerResource);
			footerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res
					.getDimensionPixelSize(DimenResourceIds.dialog_multi_small_text));
			footerView.setPadding(5, 15, 5, 5);
			layout.addView(footerView);
		}
		return scrollView;
	}

}
