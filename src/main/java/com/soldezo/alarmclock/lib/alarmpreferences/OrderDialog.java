package com.soldezo.alarmclock.lib.alarmpreferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.soldezo.alarmclock.lib.DrawableRes;
import com.soldezo.alarmclock.lib.LayoutIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.ViewIds;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.util.DeviceUtils;
import com.velvatro.views.TextButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for reordering items and optionally selecting some; its state round-trips through
 * serialize and the constructor string.
 */
public class OrderDialog extends ButtonDialog {
	
	final AdvancedSettingsPreference preference;

	ArrayAdapter adapter;
	ListView listView;
	List<ItemState> items;
	boolean checkable;
	private List labels;
	private LinearLayout listContainer;
	private CheckBox checkBox;
	private boolean confirmed = false;

	public OrderDialog(AdvancedSettingsPreference advancePreference, Context context, String[] itemNames, String strOrder) {
		super(context, StringResources.orderdialog_title, StringResources.btn_ok, 0, 0, null);
		this.preference = advancePreference;
		// Replaces the preference's context; the checkbox and rebuildList create their views from
		// it.
		advancePreference.context = context;

		items = new ArrayList<>();

		// Must run before the checkbox below, which starts from the parsed checkable flag.
		parseItems(strOrder, itemNames);

		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setPadding(6, 0, 6, 0);

		// create info button
		TextButton infoButton = new TextButton(context);
		infoButton.setTextSize(18);
		infoButton.setText(StringResources.randdialog_info);
		infoButton.setGravity(Gravity.CENTER);
		infoButton.setOnClickListener(new OrderInfoClickListener(this, context));
		contentLayout.addView(infoButton);

		// create divider
		View dividerView = new View(context);
		dividerView.setBackgroundResource(DrawableRes.divider_prefs);
		dividerView.setPadding(0, 3, 0, 3);
		contentLayout.addView(dividerView, DeviceUtils.NO_VALUE, 1);

		// add layout to hold dialog
		listContainer = new LinearLayout(context);
		contentLayout.addView(listContainer, new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE,
				DeviceUtils.NO_VALUE, 1));

		// add checkbox
		checkBox = new CheckBox(advancePreference.context);
		checkBox.setText(StringResources.orderdialog_checkbox_text);
		// Set before the listener is attached, so the initial state does not trigger an extra
		// rebuild.
		checkBox.setChecked(checkable);
		checkBox.setOnCheckedChangeListener(new OrderCheckListener(this));
		contentLayout.addView(checkBox);

		// add text and dialog result listener
		setButtonListener(new OrderButtonListener(this));

		// add the list
		rebuildList();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void rebuildList() {
		// construct list
		com.elvodex.list.widget.SwipeListView list = new com.elvodex.list.widget.SwipeListView(preference.context, null);

		// set drag controller
		com.elvodex.list.widget.SwipeController controller = new com.elvodex.list.widget.SwipeController(list, ViewIds.drag_handle, 1, 0);
		controller.setSortEnabled(true);
		list.setFloatViewManager(controller);

		// other settings
		list.setOnTouchListener(controller);
		list.setDropListener(new OrderReorderListener(this));

		// save value
		listView = list;

		// set adapter
		if (checkable) {
			// set checkable list
			list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
			// ArrayAdapter keeps the labels list itself, so its reorders also reorder labels and
			// survive a rebuild.
			adapter = new CheckableItemAdapter(this, preference.context, LayoutIds.list_item_drag_check, ViewIds.text, labels);
			list.setAdapter(adapter);

			// initialize checked elements
			for (int i = 0; i < items.size(); i++) {
				// A new list starts with nothing checked, so selections are reapplied from items.
				if (items.get(i).selected) {
					list.setItemChecked(i, true);
				}
			}
		} else {
			// set non-checkable list
			list.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
			adapter = new ArrayAdapter(preference.context, LayoutIds.list_item_drag_nocheck, ViewIds.text, labels);
			list.setAdapter(adapter);
		}

		// add list view to layout
		listContainer.removeAllViews();
		listContainer.addView(listView, DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE);
	}

	final void setCheckable(boolean checkable) {
		this.checkable = checkable;
		rebuildList();
	}

	void setItemChecked(int a, boolean checked) {
		items.get(a).selected = checked;
	}

	/**
	 * Parse the string and initialize the order.
	 * 
	 * @param serializedItems
	 *            serialized order, checkable flag and checked items
	 * @param itemNames
	 *            labels of the items
	 */
	private void parseItems(String serializedItems, String[] itemNames) {
		// Format: one position per item name, then 0 or 1 for checkable, then checked row indices.
		// E.g. names A,B,C with "2|0|1|1|0" give C,A,B, checkable, first row checked. Throws on
		// too few or non-numeric parts.
		String[] parts = serializedItems.split("\\|");
		labels = new ArrayList();

		int a = 0;
		int k;
		while (a < itemNames.length) {
			// k must lie within 0..itemNames.length-1.
			k = Integer.valueOf(parts[a]).intValue();
			// reconstruct item state
			ItemState item = new ItemState(preference);
			item.position = k;
			items.add(item);
			// cache labels
			labels.add(itemNames[k]);
			a++;
		}

		// read checkable boolean as integer
		checkable = (Integer.valueOf(parts[a++]).intValue() != 0) ? true : false;
		// read checked tasks
		for (; a < parts.length; a++) {
			k = Integer.valueOf(parts[a]).intValue();
			// These are row indices in the stored order, as written by serialize.
			items.get(k).selected = true;
		}
	}

	/**
	 * Serialize the item positions, the checkable flag and the indices of the
	 * checked items into a string separated by "|".
	 * 
	 * @return serialized string
	 */
	public String serialize() {
		// Inverse of parseItems; positions are written in the current display order, so a reorder
		// is kept.
		int a = 0;
		String strReturn = "";
		// for each item's position
		for (ItemState item : items) {
			strReturn += item.position + "|";
		}
		// append checkable value
		strReturn += (checkable) ? "1" : "0";
		// add positions of selected items
		for (a = 0; a < items.size(); a++) {
			if (items.get(a).selected) {
				strReturn += "|" + a;
			}
		}
		return strReturn;
	}

	/**
	 * confirmed is set before dismiss so the dismiss listener sees it.
	 */
	void confirm() {
        // confirmed status
        confirmed = true;

        dismiss();
    }

	public boolean isConfirmed() {
        return confirmed;
    }

}
