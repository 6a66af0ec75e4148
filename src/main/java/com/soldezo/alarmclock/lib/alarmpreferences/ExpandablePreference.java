/*
 * Adds a details view to the preference row that a tap on the row shows or hides. The view is
 * built lazily by the overridable createView on the first expand, attached as a child, and from
 * then on switched between VISIBLE and GONE.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.velvatro.util.DeviceUtils;

public class ExpandablePreference extends AlarmPreference {

    private View expandedView;
    private boolean viewAdded;
    private boolean expanded;

    private ExpandingListener expandingListener;

    public ExpandablePreference(Context context2, String title) {
        super(context2, title);
        viewAdded = false;
        expanded = false;

        setOnClickListener(new ExpandClickListener(this));
    }

    // Expands or collapses the details view
    void toggleExpanded() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    public void expand() {
        if (!expanded) {
            if (viewAdded) {
                expandedView.setVisibility(VISIBLE);

            } else {
                expandedView = createView();
                // A view from createView may bring its own RelativeLayout params; otherwise new
                // ones are made. Either way the details view is placed below the summary and
                // aligned to the parent's left edge.
                RelativeLayout.LayoutParams lp = (LayoutParams) expandedView
                        .getLayoutParams();

                if (lp == null) {
                    lp = new RelativeLayout.LayoutParams(
                            DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
                }

                lp.addRule(RelativeLayout.BELOW, summaryView.getId());
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                addView(expandedView, lp);
                viewAdded = true;
            }

            // The listener is told on every expand, the first one included, after the view has
            // been attached or made visible.
            if (expandingListener != null) {
                expandingListener.onExpanded(this);
            }

            expanded = true;
        }
    }

    public void collapse() {
        if (expanded) {
            expandedView.setVisibility(GONE);
            expanded = false;
        }
    }

    protected View createView() {
        return null;
    }

    public void setExpandingListener(ExpandingListener expandingListener) {
        this.expandingListener = expandingListener;
    }
}
