/*
 * Introductory consent dialog with continue and cancel buttons whose clicks go to the supplied
 * listener. It shows a short body text and a read-more button first, then adds three title/body
 * pairs for data, processing and duration that start hidden. Each hidden view is recorded in
 * hiddenViews, and ReadMoreClickListener, wired to the button here, walks that list to reveal
 * them. The text sizes, color and shared layout params are assigned before the add helpers run,
 * because those helpers read them.
 */
package com.soldezo.alarmclock.lib.gdpr;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.ColorResourceIds;
import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.util.DeviceUtils;
import com.velvatro.views.TextButton;

import java.util.ArrayList;

public class ConsentIntroDialog extends ButtonDialog {
    protected final int defaultMargin = 10;
    protected final int smallMargin = 5;
    protected final int zeroPadding = 0;
    protected final int textIndent = 30;
    protected final int smallGap = 5;
    protected final int gap = 10;
    protected final int textSize;
    protected final int titleSize;
    protected final int textColor;
    protected final LinearLayout.LayoutParams layoutParams;
    /**
     * Holds every title and body added by addTitle and addBody, in insertion order.
     * ReadMoreClickListener makes each entry visible when the read-more button is clicked.
     */
    protected ArrayList hiddenViews;
    private Context context;

    public ConsentIntroDialog(Context context, ButtonClickListener listener) {
        super(context, StringResources.gdpr_intro_title, StringResources.btn_continue,
                StringResources.btn_cancel, 0, listener);
        this.context = context;
        Resources resources = context.getResources();

        textSize = resources.getDimensionPixelSize(DimenResourceIds.gdpr_consent_text);
        titleSize = resources.getDimensionPixelSize(DimenResourceIds.gdpr_consent_title);
        textColor = resources.getColor(ColorResourceIds.white);
        // This one LayoutParams object is shared by every title and body view, so changing it
        // later changes all of them.
        layoutParams = new LinearLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);

        contentLayout.setOrientation(LinearLayout.VERTICAL);
        hiddenViews = new ArrayList();

        GdprViewFactory factory = new GdprViewFactory(this.context);
        contentLayout.addView(factory.createBodyView(StringResources.gdpr_mail_sending));

        TextButton readMoreButton = factory.createReadMoreButton();
        contentLayout.addView(readMoreButton);
        // The button itself is handed to its listener so the click can hide it while revealing
        // hiddenViews.
        readMoreButton.setOnClickListener(new ReadMoreClickListener(this, readMoreButton));

        // Data
        addTitle(StringResources.gdpr_ids_title);
        String message = this.context.getString(StringResources.gdpr_mail_data);
        addBody(message);

        // Processing
        addTitle(StringResources.gdpr_proc_title);
        message = this.context.getString(StringResources.gdpr_my_data);
        addBody(message);

        // Duration
        addTitle(StringResources.gdpr_time_title);
        message = this.context.getString(StringResources.gdpr_mail_time2);
        addBody(message);
    }

    private void addTitle(int titleId) {
        TextView tv = new TextView(context);
        tv.setText(titleId);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        tv.setPadding(defaultMargin, smallMargin, defaultMargin, smallMargin);
        tv.setLayoutParams(layoutParams);
        tv.setTextColor(textColor);
        contentLayout.addView(tv);
        // Added as GONE so it takes no space until read more is clicked. Titles get the white text
        // color, while bodies keep the default color.
        tv.setVisibility(View.GONE);
        hiddenViews.add(tv);
    }

    private void addBody(String body) {
        TextView tv = new TextView(context);
        tv.setText(body);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Bodies are indented by textIndent on the left and bottom, against smallMargin on the top
        // and right.
        tv.setPadding(textIndent, smallMargin, smallMargin, textIndent);
        tv.setLayoutParams(layoutParams);
        contentLayout.addView(tv);
        tv.setVisibility(View.GONE);
        hiddenViews.add(tv);
    }
}
