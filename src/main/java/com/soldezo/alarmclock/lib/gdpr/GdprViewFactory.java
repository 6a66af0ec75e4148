/*
 * Builds the styled views used by the consent screens: title and body text views, check boxes, a
 * right-aligned read-more button, dividers, and whole consent items. Sizes and colors are read
 * from resources once in the constructor and reused for every view made afterwards. The item
 * methods form a chain: createItem resolves the intro string, createItemWithDays fills the day
 * count into the retention text, and createItemWithText builds the ConsentItemView. It passes this
 * factory to the item, so the item builds its own parts through it.
 */
package com.soldezo.alarmclock.lib.gdpr;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.ColorResourceIds;
import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.util.DeviceUtils;
import com.velvatro.views.TextButton;

public class GdprViewFactory {
    private final int defaultMargin = 20;
    private final int smallMargin = 10;
    private final int titleTextSize;
    private final int bodyTextSize;
    private final int titleColor;
    private final int checkBoxTextSize;
    private final int checkBoxColor;
    private final int padding = 10;
    private final LinearLayout.LayoutParams layoutParams;
    private Context context;
    private Resources resources;

    public GdprViewFactory(Context context) {
        this.context = context;
        resources = context.getResources();
        // titleTextSize gets the gdpr_text dimension and bodyTextSize gets gdpr_title.
        // createBodyView and createReadMoreButton use the former and createTitleView the latter,
        // so choose the field by its resource, not by its name.
        titleTextSize = resources.getDimensionPixelSize(DimenResourceIds.gdpr_text);
        bodyTextSize = resources.getDimensionPixelSize(DimenResourceIds.gdpr_title);
        titleColor = resources.getColor(ColorResourceIds.white);
        checkBoxTextSize = resources.getDimensionPixelSize(DimenResourceIds.gdpr_checkbox_text);
        checkBoxColor = resources.getColor(ColorResourceIds.white);
        // This single LayoutParams is set on every title, body and check box made here. All of
        // them share it, so any change to it affects them all.
        layoutParams = new LinearLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
    }

    public TextView createTitleView(int text) {
        return createTitleView(context.getString(text));
    }

    public TextView createTitleView(String text) {
        TextView title = new TextView(context);
        title.setText(text);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyTextSize);
        // Title views are padded by smallMargin on each side, half the padding that body views
        // get.
        title.setPadding(smallMargin, smallMargin, smallMargin, smallMargin);
        title.setLayoutParams(layoutParams);
        title.setTextColor(titleColor);
        return title;
    }

    public TextView createBodyView(int intro) {
        return createBodyView(context.getString(intro));
    }

    public TextView createBodyView(String body) {
        TextView text = new TextView(context);
        text.setText(body);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        text.setPadding(defaultMargin, defaultMargin, defaultMargin, defaultMargin);
        text.setLayoutParams(layoutParams);
        return text;
    }

    public CheckBox createCheckBox(int label) {
        return createCheckBox(label, false);
    }

    public CheckBox createCheckBox(int label, boolean center) {
        int vpad;
        // center only sets the vertical padding: true gives 40 above and below, false gives 10.
        // The horizontal padding is 10 either way.
        if (center)
            vpad = 40;
        else
            vpad = 10;
        return createCheckBox(label, vpad, 10);
    }

    private CheckBox createCheckBox(int label, int vpad, int hpad) {
        CheckBox checkBox = new CheckBox(context);
        checkBox.setText(label);
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, checkBoxTextSize);
        checkBox.setPadding(hpad, vpad, hpad, vpad);
        checkBox.setLayoutParams(layoutParams);
        checkBox.setTextColor(checkBoxColor);
        return checkBox;
    }

    public TextButton createReadMoreButton() {
        TextButton readMoreButton = new TextButton(context);
        readMoreButton.setText(StringResources.btn_read_more);
        readMoreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        readMoreButton.setPadding(defaultMargin, defaultMargin, defaultMargin, defaultMargin);
        // Uses its own LayoutParams rather than the shared one, because setting RIGHT gravity on
        // the shared object would move every view that uses it.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
        lp.gravity = Gravity.RIGHT;
        readMoreButton.setLayoutParams(lp);
        return readMoreButton;
    }

    public ConsentItemView createItem(int category, int intro,
                                      String data, String processing, int days) {
        // Resolves the intro resource to a string and delegates, so int and String intros end up
        // on the same path.
        return createItemWithDays(category, context.getString(intro),
                data, processing, days);
    }

    public ConsentItemView createItemWithDays(int category, String intro,
                                              String data, String processing, int days) {
        // String.replace swaps every literal "$1" in the retention template for the day count;
        // with days 30, each "$1" becomes "30". A template without "$1" comes back unchanged.
        String time = context.getString(StringResources.gdpr_time_text).replace("$1", "" + days);
        return createItemWithText(category, intro, data, processing, time);
    }

    public ConsentItemView createItemWithText(int category, String intro,
                                              String data, String processing, String time) {
        return new ConsentItemView(context, resources, this, category, intro, data, processing, time);
    }

    public ConsentItemView createDetailedItem(int category, String intro,
                                              String data, String processing, int days) {
        // Builds the same retention text as createItemWithDays but returns an
        // ExtendedConsentDialog, a ConsentItemView subclass, built with this factory's resources.
        String time=context.getString(StringResources.gdpr_time_text).replace("$1", "" + days);
        return new ExtendedConsentDialog(context, resources, this, category, intro, data, processing, time);
    }

    public View createDivider() {
        View divider = new View(context);
        divider.setBackgroundColor(resources
                .getColor(ColorResourceIds.main_list_divider));
        // The divider is one pixel tall and colored with main_list_divider.
        divider.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, 1));
        return divider;
    }
}
