/*
 * Ends a swipe from a horizontal fling on the list. While swiping is enabled and a fling is still
 * allowed, a fling faster than the threshold asks the list view to stop the swipe. Further flings
 * are then ignored until the controller allows them again.
 */
package com.elvodex.list.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

class FlingListener extends GestureDetector.SimpleOnGestureListener {
    final SwipeController controller;

    FlingListener(SwipeController swipecontroller) {
        this.controller = swipecontroller;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if(controller.swipeEnabled && controller.flingAllowed) {
            // The limit is one fifth of the list width. For example, a width of 500 gives a limit
            // of 100, so a rightward fling ends the swipe only while dragX is above -100.
            int limit = controller.listView.getWidth() / 5;
            if(velocityX > controller.flingThreshold) {
                if(controller.dragX > -limit)
                    controller.listView.stopSwipe(true, velocityX);
            } else
            if(velocityX < -controller.flingThreshold && controller.dragX < limit)
                controller.listView.stopSwipe(true, velocityX);
            controller.flingAllowed = false;
        }
        // Returning false leaves the fling event unconsumed.
        return false;
    }
}
