/*
 * Names four configuration-screen elements that a user can open or expand.
 */
package com.velvatro.alarm.tracking;

public enum ConfigElement {

	ADVANCED_OPENNED, INFO_OPENNED, WHAT_IS_COPIED_EXPANDED, WHAT_IS_COPIED_OPENNED;

}
