/*
 * Holds the text label for each dismiss mode as a shared, public static string.
 */
package com.velvatro.alarm.tracking;

public class DismissMode {

	public static String regularMode = "Regular",
			inactivityMode = "Inactivity",
			autofinishMode = "Autofinish",
			freeMode = "Free",
			longpressMode = "Longpress",
			proximityMode = "Proximity";

}
