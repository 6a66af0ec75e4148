/*
 * Static helpers that turn stored settings values into short labels for tracking records. They
 * split pipe-separated strings, compare with a default layout or map numeric codes. Unknown codes
 * fall back to "Undefined" or to the difficulty names.
 */
package com.velvatro.alarm.tracking;

import com.velvatro.media.AudioUtils;

public class TrackingLabels {

	/**
	 * Indexed by level 0 to 3. Other counts make describeCount throw.
	 */
	private static final String[] difficultyNames = { "Easy", "Medium", "Hard", "Very Hard" };

	public static String defaultLabel(){
		return "Default";
	}

	public static String defaultSetting(){
		return "Default";
	}

	public static String describeOrder(String systemSettings){
		String what;

		// Gives "0|1|2|3|4|5|6|7|0", 17 characters long. Its last character holds the random
		// marker.
		String defaultOrder = "0" + "|" + "1" + "|" + "2" + "|" + "3" + "|" + "4" + "|" + "5" + "|" + "6" + "|" + "7" + "|" + "0";

		if (systemSettings.startsWith(defaultOrder)){
			what = defaultLabel();
		} else {
			// Reads index 16. For example, "0|1|2|3|4|5|6|7|1" gives "Random", and any longer
			// string with that marker gives "Random+Lock". Strings shorter than 17 characters
			// throw.
			Boolean isRandom = systemSettings
					.charAt(defaultOrder.length() - 1) == '1';
			if (isRandom){
				if (systemSettings.length() > defaultOrder.length()){
					what = "Random" + "+Lock";
				} else {
					what = "Random";
				}
			} else{
				what = "User order";
			}
		}

		return what;
	}

	public static String describeCode(int method, String methodSettings){
		String desc;

		// Method 0 gives the default label. Otherwise the settings string decides between "Random"
		// and "Random+Lock".
		if (method == 0){
			desc = defaultSetting();
		} else{
			if (methodSettings.equals("00000000")){
				desc = "Random";
			} else{
				desc = "Random" + "+Lock";
			}
		}

		return desc;
	}

	public static String describeRingtone(String ringSystemSettings){
		
		String ringtoneLabel;
		
		// Field 0 is the numeric type and field 2 the shuffle flag, so at least three fields are
		// required. For example, type 3 with shuffle gives "Playlist Rnd".
		String[] parts = ringSystemSettings.split("\\|");
		int ringtoneType = Integer.valueOf(parts[0]);
		boolean shuffle = AudioUtils.parseBooleanFlag(parts[2]);
		
		switch (ringtoneType){
		case 0:
			ringtoneLabel = "Disabled";
			break;
		case 1:
			ringtoneLabel = "Ringtone";
			break;
		case 2:
			ringtoneLabel = "Music File";
			break;
		case 3:
			ringtoneLabel = shuffle ? "Playlist Rnd" : "Playlist";
			break;
		case 4:
			ringtoneLabel = "Built-in";
			break;
		case 5:
			ringtoneLabel = shuffle ? "Noise Extra" : "Noise";
			break;
		default:
			ringtoneLabel = "Undefined";
			break;
		}
		
		return ringtoneLabel;
	}

	public static String describeCount(int method, int count){
		return describeCount(method, count, false);
	}

	public static String describeCount(int method, int count, boolean modified){
		String countDesc;
		// Method 5 gives seconds (count 6 becomes "30 secs."), method 4 gives a code count, and
		// every other method a difficulty name. "+" is appended when modified.
		switch (method){
		case 5:
			countDesc = count * 5 + " secs.";
			break;
		case 4:
			countDesc = count + " code(s)";
			break;
		default:
			countDesc = difficultyNames[count];
			break;
		}
		if (modified){
			countDesc += "+";
		}

		return countDesc;
	}

}
