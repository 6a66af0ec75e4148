/*
 * A ButtonDialog whose content is a text field, prefilled with the previous input, above an
 * optional message, and which asks for the soft keyboard when it opens. Callers read the current
 * entry with getText.
 */
package com.velvatro.dialog;

import android.content.Context;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatro.util.DeviceUtils;

/**
 * A dialog that accepts text input by user.
 */
public class InputDialog extends ButtonDialog {
	EditText editText;

	public InputDialog(Context context, int title, int text, String previousInput,
			int button1, int button2, int button3, ButtonClickListener listener) {
		// The shorter constructor restricts input to a single line.
		this(context, title, text, previousInput, button1, button2, button3, listener, true);
	}
	
	public InputDialog(Context context, int title, int text, String previousInput,
			int button1, int button2, int button3, ButtonClickListener listener, boolean singleLine) {
		// Title and button ids follow ButtonDialog's rule that 0 leaves the item out.
		super(context, title, button1, button2, button3, listener);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET));
		layout.setPadding(6, 6, 6, 6);
		
		editText = new EditText(context);
		// previousInput fills the field, so the user edits the earlier value instead of retyping
		// it.
		editText.setText(previousInput);
		editText.requestFocus();
		if (singleLine) {
			editText.setSingleLine();
		}
		LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
				DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
		editParams.bottomMargin = 10;
		layout.addView(editText, editParams);
		
		// A text id of 0 leaves out the message below the field.
		if (text != 0) {
			TextView messageText = new TextView(context);
			messageText.setText(text);
			layout.addView(messageText);
		}
		
		addContentView(layout);
		// Clearing these window flags lets the dialog take input-method focus;
		// SOFT_INPUT_STATE_VISIBLE then asks for the keyboard to show when the dialog opens.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	
	public String getText() {
		// Reads the field at call time, so the result reflects whatever the user has typed so far.
		return editText.getEditableText().toString();
	}
}
