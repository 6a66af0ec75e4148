/*
 * Vertical block for one consent category: a check box labeled with the category, an intro text, a
 * read-more button, and hidden titled sections for data, processing and retention time. Each
 * hidden title and text is kept in itemViews for the show-all listener wired to the read-more
 * button. Clicks on the intro go to a toggle listener bound to this view. Check changes reach
 * callers through CheckedChangeForwarder, which is built with this view and so can reach
 * checkedListener. GdprViewFactory supplies the check box, the intro and the button.
 */
package com.soldezo.alarmclock.lib.gdpr;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.ColorResourceIds;
import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.util.DeviceUtils;
import com.velvatro.views.TextButton;

import java.util.ArrayList;

public class ConsentItemView extends LinearLayout {
    protected final int defaultMargin = 0;
    protected final int titlePadding = 10;
    protected final int smallPadding = 5;
    protected final int textIndent = 30;
    protected final int smallGap = 5;
    protected final int gap = 10;
    protected final int titleSize;
    protected final int textSize;
    protected final int textColor;
    protected Context context;
    protected GdprViewFactory factory;
    protected final LinearLayout.LayoutParams layoutParams;
    protected ArrayList itemViews;
    CheckBox consentCheckBox;
    CompoundButton.OnCheckedChangeListener checkedListener;

    public ConsentItemView(Context context, Resources resources,
                           GdprViewFactory factory, int categoryTitleId, String introText,
                           String dataText, String vendorText, String timeText) {
        super(context);
        this.context = context;
        this.factory = factory;
        itemViews = new ArrayList();
        textSize = resources.getDimensionPixelSize(DimenResourceIds.gdpr_consent_text);
        titleSize = resources.getDimensionPixelSize(DimenResourceIds.gdpr_consent_title);
        textColor = resources.getColor(ColorResourceIds.white);

        layoutParams = new LinearLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
        // setupView runs only after factory, itemViews and the size and color fields are set. It
        // creates views through the factory, and the add helpers read those fields.
        setupView(categoryTitleId, introText, dataText, vendorText, timeText);
    }

    private void setupView(int categoryTitleId,
                           String introText, String dataText, String vendorText, String timeText) {
        setOrientation(LinearLayout.VERTICAL);

        consentCheckBox = factory.createCheckBox(categoryTitleId);
        addView(consentCheckBox);

        TextView bodyView = factory.createBodyView(introText);
        bodyView.setPadding(titlePadding, 0, titlePadding, 0);
        // Intro clicks are handed to a ToggleCheckClickListener built around this view, not to the
        // check box directly.
        bodyView.setOnClickListener(new ToggleCheckClickListener(this));
        addView(bodyView);

        TextButton readMoreButton = factory.createReadMoreButton();
        addView(readMoreButton);
        // ShowAllClickListener gets both this view and the button, so it can reach itemViews and
        // the button itself.
        readMoreButton.setOnClickListener(new ShowAllClickListener(this, readMoreButton));

        addTitle(StringResources.gdpr_ids_title);
        addText(dataText);

        addProcessingSection(vendorText);

        addTitle(StringResources.gdpr_time_title);
        addText(timeText);
    }

    /**
     * Protected so a subclass can replace the processing section. It is called from the
     * constructor through setupView, so an override runs before the subclass's own field
     * initializers.
     */
    protected void addProcessingSection(String vendorText) {
        addTitle(StringResources.gdpr_proc_title);
        addText(vendorText);
    }

    private void addTitle(int categoryTitleId) {
        TextView title = new TextView(context);
        title.setText(categoryTitleId);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        title.setPadding(titlePadding, smallPadding, titlePadding, smallPadding);
        title.setLayoutParams(layoutParams);
        title.setTextColor(textColor);
        addView(title);
        // Starts hidden and is listed in itemViews. Only titles take the white text color.
        title.setVisibility(View.GONE);
        itemViews.add(title);
    }

    private void addText(String dataText) {
        TextView text = new TextView(context);
        text.setText(dataText);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        text.setPadding(textIndent, smallPadding, smallPadding, textIndent);
        text.setLayoutParams(layoutParams);
        addView(text);
        text.setVisibility(View.GONE);
        itemViews.add(text);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedListener = listener;
        // The caller's listener is only stored; the box itself gets a forwarder bound to this
        // view. Calling this again replaces the stored listener and installs a new forwarder.
        consentCheckBox.setOnCheckedChangeListener(new CheckedChangeForwarder(this));
    }

    public void setChecked(boolean state) {
        // Until setOnCheckedChangeListener has been called, the box has no change listener, so
        // setting the state notifies nobody.
        consentCheckBox.setChecked(state);
    }
}
