/*
 * Lists three quit-block sub-screens. Their ordinals index the per-screen timing arrays and the
 * label array.
 */
package com.velvatro.alarm.tracking;

public enum QuitBlockScreen {

	INSTRUCTION, TEST, DOESNT_WORK;

}
