/*
 * Lists the two enable steps. Their ordinals index the quit-block tracker's adminChanged array.
 */
package com.velvatro.alarm.tracking;

public enum AdminChange {

	ENABLE_DIALOG_OPENNED, ENABLE_SETTINGS_OPENNED;

}
