/*
 * Builds a dialog layout in code: an optional title with a coloured divider, a weighted content
 * area that subclasses fill through addContentView, and a row of up to three buttons. Positions 0,
 * 1 and 2 refer to the first, second and third button passed in, both in setButtonEnabled and
 * setButtonText and in the index that the per-button click listeners hand to the
 * ButtonClickListener. Those click listeners read buttonListener and dismissOnClick from this
 * dialog at click time, so changing either after construction affects the next click. Focus
 * changes are passed on to an optional CheckListener.
 */
package com.velvatro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.soldezo.alarmclock.lib.StyleIds;
import com.velvatro.util.DeviceUtils;

/**
 * A dialog with an optional title, a content view and up to three buttons.
 */
public class ButtonDialog extends Dialog {
	private Button firstButton;
	private Button secondButton;
	private Button thirdButton;
	protected LinearLayout.LayoutParams contentParams;
	protected LinearLayout contentLayout;
	/**
	 * Package-visible so the per-button click listeners can call it; when null, a click can only
	 * dismiss.
	 */
	ButtonClickListener buttonListener;
	private CheckListener focusListener;
	/**
	 * When true, each button click dismisses the dialog after the ButtonClickListener has run.
	 */
	boolean dismissOnClick = true;

	protected ButtonDialog(Context context, String title, int button1, int button2,
			int button3, ButtonClickListener listener) {
		super(context, StyleIds.KogDialog);
		Button btnView1 = null;
		Button btnView2 = null;
		Button btnView3 = null;
		// A button resource id of 0 leaves that button out; any other id becomes a new Button with
		// that text.
		if (button1!=0) {
			btnView1 = new Button(context);
			btnView1.setText(button1);
		}
		if (button2!=0) {
			btnView2 = new Button(context);
			btnView2.setText(button2);
		}
		if (button3!=0) {
			btnView3 = new Button(context);
			btnView3.setText(button3);
		}
		setupLayout(context, title, btnView1, btnView2, btnView3, listener);
	}

	protected ButtonDialog(Context context, String title, Button button1, Button button2,
			Button button3, ButtonClickListener listener) {
		super(context, StyleIds.KogDialog);
		setupLayout(context, title, button1, button2, button3, listener);
	}

	protected ButtonDialog(Context context, int title, int button1, int button2,
			int button3, ButtonClickListener listener) {
		// A title id of 0 gives a null title, which leaves out the title bar and its divider; an
		// int literal 0 as title selects this constructor.
		this(context, title == 0 ? null : context.getString(title), button1, button2,
				button3, listener);
	}

	private void setupLayout(Context context, String title, Button button1, Button button2,
			Button button3, ButtonClickListener listener) {
		buttonListener = listener;
		LinearLayout rootLayout = new LinearLayout(context);
		contentLayout = new LinearLayout(context);
		LinearLayout buttonsLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		if (title != null) {
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextSize(20);
			titleView.setTextColor(Color.WHITE);
			titleView.setPadding(15, 15, 15, 15);
			rootLayout.addView(titleView);
			View mainDivider = new View(context);
			mainDivider.setBackgroundColor(0xFF33B5E5);
			// The width and height arguments are in pixels, so the divider under the title is 3 px
			// high.
			rootLayout.addView(mainDivider, DeviceUtils.NO_VALUE, 3);
		}
		// Weight 1 lets the content area take the height left over between the title and the
		// buttons.
		contentParams = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE,
				DeviceUtils.NO_VALUE, 1.0f);
		contentParams.setMargins(10, 20, 10, 20);
		rootLayout.addView(contentLayout, contentParams);
		// The size stays 0 when there are no buttons; it is only applied to buttons, so in that
		// case it reaches no view.
		int textSize = 0;
		if (button1 != null || button2 != null || button3 != null) {
			View buttonsDivider = new View(context);
			buttonsDivider.setBackgroundColor(0xFF33B5E5);
			rootLayout.addView(buttonsDivider, DeviceUtils.NO_VALUE, 1);
			textSize = context.getResources().getDimensionPixelSize(
					DimenResourceIds.dialog_button_text);
		}
		// One params object is shared by all buttons; each has weight 1, so the row width is split
		// equally, e.g. three buttons get a third each.
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
		buttonParams.weight = 1.0f;
		// The row keeps LinearLayout's default horizontal orientation and the third button is
		// added first, so from left to right the order is third, second, first.
		if (button3 != null) {
			button3.setOnClickListener(new ThirdButtonListener(this));
			button3.setGravity(Gravity.CENTER);
			button3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			buttonsLayout.addView(button3, buttonParams);
			thirdButton = button3;
		}
		if (button2 != null) {
			button2.setOnClickListener(new SecondButtonListener(this));
			button2.setGravity(Gravity.CENTER);
			button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			buttonsLayout.addView(button2, buttonParams);
			secondButton = button2;
		}
		if (button1 != null) {
			button1.setOnClickListener(new FirstButtonListener(this));
			button1.setGravity(Gravity.CENTER);
			button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			buttonsLayout.addView(button1, buttonParams);
			firstButton = button1;
		}
		rootLayout.addView(buttonsLayout);
		// setContentView replaces the window content, which is why subclasses add views through
		// addContentView rather than calling setContentView themselves.
		this.setContentView(rootLayout);
	}

	protected void addContentView(View view) {
		// Views are appended in order to the content area, which keeps LinearLayout's default
		// horizontal orientation.
		contentLayout.addView(view);
	}

	public void setButtonListener(ButtonClickListener buttonListener) {
		this.buttonListener = buttonListener;
	}

	public void setFocusListener(CheckListener focusListener) {
		this.focusListener = focusListener;
	}

	public void setDismissOnClick(boolean value) {
		this.dismissOnClick = value;
	}

	public void setButtonEnabled(int position, boolean enabled) {
		// The position must name a button that was created; numbers outside 0 to 2 are ignored.
		switch (position) {
		case 0:
			firstButton.setEnabled(enabled);
			break;
		case 1:
			secondButton.setEnabled(enabled);
			break;
		case 2:
			thirdButton.setEnabled(enabled);
			break;
		}
	}

	public void setButtonText(int position, int resource) {
		switch (position) {
		case 0:
			firstButton.setText(resource);
			break;
		case 1:
			secondButton.setText(resource);
			break;
		case 2:
			thirdButton.setText(resource);
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The base handling runs first, then the new focus state is reported to the CheckListener
		// if one is set.
		super.onWindowFocusChanged(hasFocus);
		if (focusListener != null) {
			focusListener.onToggled(hasFocus);
		}
	}
}
