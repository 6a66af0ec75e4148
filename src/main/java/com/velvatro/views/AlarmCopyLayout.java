/*
 * Shows a right-aligned button for choosing which alarm settings to copy, and builds the dialog
 * for that choice. showCopyDialog lays out "none" and "all" buttons above a multi-choice list of
 * selection.labels, with items pre-checked from selection.selected. The select-all, select-none
 * and confirm listeners each receive this layout and the list. The SettingsSelection object is
 * shared state: the dialog reads it, and updateLabel shows its description on the button.
 */
package com.velvatro.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.soldezo.alarmclock.lib.LayoutIds;
import com.soldezo.alarmclock.lib.SettingsSelection;
import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.util.DeviceUtils;

public class AlarmCopyLayout extends LinearLayout {

    Context context;
    SelectionActionListener callback;

    /**
     * Refers to the same button as copyButton in the constructor, so that updateLabel can rewrite
     * its text.
     */
    TextButton selectionButton;

    SettingsSelection selection;

    /**
     * Creates a new layout with a new selection.
     */
    public AlarmCopyLayout(Context context, SelectionActionListener callback) {
	// Without a selection supplied, the layout starts from a new SettingsSelection built from the
	// context.
	this(context, new SettingsSelection(context), callback);
    }

    public AlarmCopyLayout(Context context, SettingsSelection selection, SelectionActionListener callback) {
	super(context);
	this.context = context;
	this.selection = selection;
	this.callback = callback;

	setOrientation(VERTICAL);

	TextButton copyButton = selectionButton = new TextButton(context);
	copyButton.setText(StringResources.alarm_copy_what);
	copyButton.setOnClickListener(new OkClickListener((this)));
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
	// Right gravity pushes the button to the right edge of this vertical layout.
	params.gravity = Gravity.RIGHT;
	addView(copyButton, params);
    }

    final void showCopyDialog() {
	LinearLayout content = new LinearLayout(context);
	content.setOrientation(LinearLayout.VERTICAL);
	content.setLayoutParams(new LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE));

	LinearLayout header = new LinearLayout(context);
	// getDimension already returns pixels, so the text size is applied with COMPLEX_UNIT_PX to
	// avoid scaling it a second time.
	int txtsize = (int) context.getResources().getDimension(DimenResourceIds.copy_text);
	// Both header buttons use this weight of 1, so they split the header's width equally.
	LayoutParams cparams = new LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET, 1);
	TextButton none = (TextButton) new TextButton(context);
	none.setText(StringResources.alarm_copy_none);
	none.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
	none.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	header.addView(none, cparams);

	TextButton all = (TextButton) new TextButton(context);
	all.setText(StringResources.alarm_copy_all);
	all.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
	all.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	header.addView(all, cparams);

	LinearLayout.LayoutParams hparams = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
	// This is 5 raw pixels of space between the header and the list; it is not scaled for screen
	// density.
	hparams.bottomMargin = 5;
	content.addView(header, hparams);

	ListView list = new ListView(context);
	list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	list.setLayoutParams(new LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE));
	list.setAdapter(new ArrayAdapter<String>(context, LayoutIds.multiplechoicelist_item, selection.labels));
	// selected[x] matches labels[x], so the list opens showing the current selection checked.
	for (int x = 0; x < selection.selected.length; x++) {
	    if (selection.selected[x]) {
		list.setItemChecked(x, true);
	    }
	}
	content.addView(list);

	// The list is passed in so these listeners can change the checked state of its items.
	all.setOnClickListener(new SelectAllClickListener(this, list));
	none.setOnClickListener(new SelectNoneClickListener(this, list));

	// The dialog's OK and Cancel buttons go to CopySelectionListener, which also receives this
	// layout and the list.
	DialogFactory.showViewButtonsDialog(context, StringResources.alarm_copy_what, content, StringResources.btn_ok, StringResources.btn_cancel, new CopySelectionListener(this, list)).show();
    }

    final void updateLabel() {
	// The button shows whatever selection.describe() returns for the current selection.
	selectionButton.setText(selection.describe());
    }

    /**
     * Returns the layout's own selection object, which the dialog and updateLabel also use.
     */
    public SettingsSelection getSelection() {
	return selection;
    }

}
