/*
 * Receives the index of the segment the user newly selects.
 */
package com.velvatro.views;

public interface SegmentSelectionListener {
	void onSegmentSelected(int segment_id);
}
