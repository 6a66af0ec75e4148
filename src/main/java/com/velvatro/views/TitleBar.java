/*
 * Builds a title bar inside a given RelativeLayout, and is not a view itself. The bar has a
 * centered single-line title, an optional left button, an optional right button, and a one-pixel
 * divider below the title. When the left button has a label and items are given, it opens and
 * closes a dropdown menu placed below the divider. The dropdown is hidden at first and has a
 * full-size view behind the menu that closes it when tapped. Clicks reach the TitleBarListener
 * through small listener classes that read this object's fields. Both constructors end in
 * buildTitleBar, and a resource id of 0 means that label is absent.
 */
package com.velvatro.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.ColorResourceIds;
import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.soldezo.alarmclock.lib.DrawableRes;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.FontLoader;

@SuppressLint("ViewConstructor")
public class TitleBar {
	/**
	 * Tracks whether the dropdown is showing; toggle reads it.
	 */
	boolean expanded = false;
	TextView titleView;
	TextButton rightButton;
	/**
	 * Left button text while the dropdown is open; collapsedLabel is used while it is closed.
	 */
	String expandedLabel;
	String collapsedLabel;
	TextButton leftButton;
	RelativeLayout dropdown;
	TitleBarListener listener;
	/**
	 * Generated before any view is added, so the dropdown can be placed below the divider, which
	 * is added last.
	 */
	private int dividerId;
	
	public TitleBar(Context context, RelativeLayout titlebar,
			TitleBarListener listener, int title_id, int button_id,
	        int collapse_id, int expand_id, int[] items_id) {
		
		initFromResIds(context, titlebar, listener, title_id, button_id, collapse_id,
				expand_id, items_id);
	}
	
	public TitleBar(Context context, RelativeLayout titlebar,
			TitleBarListener listener, int title_id, int button_id,
			int collapse_id, int expand_id, String[] items) {
		
		buildFromLabels(context, titlebar, listener, title_id, button_id, collapse_id,
				expand_id, items);
	}

	private void initFromResIds(Context context, RelativeLayout titlebar,
			TitleBarListener listener, int title_id, int button_id,
			int collapse_id, int expand_id, int[] items_id) {
		
		String[] items;
		
		// A null id array leaves items null, so no dropdown is built; an empty array yields an
		// empty items array, which still builds a dropdown with no entries.
		if (items_id == null)
			items = null;
		else
			items = new String[items_id.length];

		if (items != null) {
			for (int i = 0; i < items.length; ++i)
				items[i] = context.getString(items_id[i]);
		}
		
		buildFromLabels(context, titlebar, listener, title_id, button_id, collapse_id,
				expand_id, items);
	}

	private void buildFromLabels(Context context, RelativeLayout titlebar,
			TitleBarListener listener, int title_id, int button_id,
			int collapse_id, int expand_id, String[] items) {

		// An id of 0 stands for no label. A null title shows as empty text, and a null collapse or
		// button label skips that button.
		String title = title_id == 0 ? null : context.getString(title_id);
		String button = button_id == 0 ? null : context.getString(button_id);
		String collapse = collapse_id == 0 ? null : context.getString(collapse_id);
		String expand = expand_id == 0 ? null : context.getString(expand_id);

		buildTitleBar(context, titlebar, listener, title, button, collapse, expand, items);

	}

	private void buildTitleBar(Context context, RelativeLayout titlebar,
			TitleBarListener listener, String title, String button,
	        String collapse, String expand, CharSequence[] items) {
		this.listener = listener;
		Resources resources = context.getResources();
		int titlebar_buttons_size = resources.getDimensionPixelSize(DimenResourceIds.topmenu_button_size);
		int button_margin = resources.getDimensionPixelSize(DimenResourceIds.topmenu_button_margin);
		int button_padding = resources.getDimensionPixelSize(DimenResourceIds.topmenu_button_padding);

		dividerId = DeviceUtils.generateId();
		
		titleView = new TextView(context);
		titleView.setId(DeviceUtils.generateId());
		if (title == null)
			titleView.setText("");
		else
			titleView.setText(title);

		titleView.setTextColor(resources.getColor(ColorResourceIds.topmenu_title));
		titleView.setTypeface(FontLoader.getDefaultTypeface(context));
		titleView.setPadding(button_padding, button_padding, button_padding, button_padding);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				resources.getDimensionPixelSize(DimenResourceIds.topmenu_title_size));
		
		int max_width = resources.getDimensionPixelSize(DimenResourceIds.topmenu_title_max_width);

		titleView.setMaxWidth(max_width);
		titleView.setSingleLine();
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		
		RelativeLayout.LayoutParams params =
				new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		titlebar.addView(titleView, params);
		
		// Without a collapse label there is no left button and no dropdown, even if items were
		// given.
		if (collapse != null) {
			leftButton = new TextButton(context);
			leftButton.setText(collapse);
			leftButton.setTypeface(FontLoader.getDefaultTypeface(context));
			leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, titlebar_buttons_size);
			leftButton.setPadding(button_padding * 2, button_padding, button_padding * 2, button_padding);
			params = new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// Both side buttons share the title's baseline, so their text lines up with it.
			params.addRule(RelativeLayout.ALIGN_BASELINE, titleView.getId());
			params.leftMargin = button_margin;
			titlebar.addView(leftButton, params);
			boolean has_items = items != null;
			// Without items the left button only reports clicks and does not toggle.
			leftButton.setOnClickListener(new ToggleClickListener(this, has_items));
			
			if (has_items) {
				expandedLabel = expand;
				collapsedLabel = collapse;
				
				dropdown = new RelativeLayout(context);
				View dismiss = new View(context);
				dismiss.setOnClickListener(new DismissClickListener(this));
				// Added first, so it lies under the menu and takes the taps that land outside it.
				dropdown.addView(dismiss, DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE);
				
				LinearLayout menu = new LinearLayout(context);
				menu.setOrientation(LinearLayout.VERTICAL);
				menu.setBackgroundResource(DrawableRes.dk_blue_shadow);
				
				// Finds the widest label with the default typeface; because the comparison is
				// strict, a tie keeps the earlier index. Example: widths 40, 60 and 60 give
				// longest = 1.
				int longest = 0;
				Paint p = new TextPaint();
				p.setTypeface(FontLoader.getDefaultTypeface(context));
				float tmp, most = 0;
				
				for (int i = 0; i < items.length; ++i) {
					tmp = p.measureText((String)items[i]);
					if (tmp > most) {
						most = tmp;
						longest = i;
					}
				}
				
				TextButton b;
				int layout_width;
				View divider;
				
				for (int i = 0; i < items.length; ++i) {
					// Only the longest item takes the NOT_SET width; every other item takes
					// NO_VALUE.
					layout_width = (i == longest) ? DeviceUtils.NOT_SET : DeviceUtils.NO_VALUE;
					LinearLayout.LayoutParams item_params =
							new LinearLayout.LayoutParams(layout_width, DeviceUtils.NOT_SET, 1f);
		            b = new TextButton(context);
		            b.setPadding(button_margin, button_margin, button_margin, button_margin);
					b.setText(items[i]);
					b.setSingleLine();
					b.setTypeface(FontLoader.getDefaultTypeface(context));
					b.setTextSize(TypedValue.COMPLEX_UNIT_PX, titlebar_buttons_size);
					b.setOnClickListener(new DropdownItemClickListener(this, i));
					menu.addView(b, item_params);
					
					// Dividers go only between items, so n items get n - 1 two-pixel dividers.
					if (i != items.length - 1) {
						divider = new View(context);
						divider.setBackgroundResource(DrawableRes.divider_list);
						menu.addView(divider, new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, 2));
					}
					
				}
				
				params = new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				dropdown.addView(menu, params);
				
				params =
						new RelativeLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE);
				// Refers to the divider by its id before that view is added; the rule is resolved
				// when the title bar lays out.
				params.addRule(RelativeLayout.BELOW, dividerId);
				dropdown.setVisibility(View.GONE);
				titlebar.addView(dropdown, params);
			}
		}
		
		if (button != null) {
			rightButton = new TextButton(context);
			rightButton.setText(button);
			rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, titlebar_buttons_size);
			rightButton.setTypeface(FontLoader.getDefaultTypeface(context));
			rightButton.setPadding(button_padding * 2, button_padding, button_padding * 2, button_padding);
			rightButton.setOnClickListener(new RightClickListener(this));
			params = new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_BASELINE, titleView.getId());
			params.rightMargin = button_margin;
			titlebar.addView(rightButton, params);
		}
		
		View divider = new View(context);
		divider.setBackgroundColor(resources.getColor(ColorResourceIds.main_list_divider));
		divider.setId(dividerId);
		params = new RelativeLayout.LayoutParams(DeviceUtils.NO_VALUE, 1);
		params.addRule(RelativeLayout.BELOW, titleView.getId());
		
		titlebar.addView(divider, params);
	}
	
	/**
	 * Requires a bar built with a collapse label and items, since only then are dropdown and
	 * leftButton set.
	 */
	public void toggle() {
		if (expanded)
			hideDropdown();
		else
			showDropdown();
	}
	
	public TextButton getRightButton() {
		return rightButton;
	}
	
	public TextView getTitleView() {
		return titleView;
	}
	
	/**
	 * Id of the divider view, usable in RelativeLayout rules.
	 */
	public int getDividerId() {
		return dividerId;
	}
	
	public void showDropdown() {
		dropdown.setVisibility(View.VISIBLE);
		leftButton.setText(expandedLabel);
		expanded = true;
	}
	
	public void hideDropdown() {
		dropdown.setVisibility(View.GONE);
		leftButton.setText(collapsedLabel);
		expanded = false;
	}

	public boolean isExpanded() {
		return expanded;
	}
	
	/**
	 * Raises the dropdown above the bar's other children so it draws over them; does nothing when
	 * there is no dropdown.
	 */
	public void bringDropdownToFront() {
		if (dropdown != null)
			dropdown.bringToFront();
	}
}
