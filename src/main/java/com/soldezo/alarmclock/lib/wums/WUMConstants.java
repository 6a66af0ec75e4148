/*
 * Holds per-task tables and writes default task settings into SharedPreferences. The four task
 * arrays run in parallel, one entry per task in the same order. Each settings array has three
 * entries, and every write method stores entry i under a key from string resources with i
 * appended. Callers pass in the editor and must commit or apply it themselves, because nothing
 * here does.
 */
package com.soldezo.alarmclock.lib.wums;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.soldezo.alarmclock.lib.DrawableRes;
import com.soldezo.alarmclock.lib.StringResources;

import java.io.File;

public class WUMConstants {

	/**
	 * Index i in taskIds, taskTitles, taskNames and taskInfos describes the same task. All four
	 * arrays have eight entries, so they must be kept aligned when a task is added or reordered.
	 */
	public static final int[] 		taskIds = 										{DrawableRes.m_math,	DrawableRes.m_memory,	DrawableRes.m_order,	DrawableRes.m_repeat,	DrawableRes.m_barcode,	DrawableRes.m_shake,		DrawableRes.m_rewrite, 	DrawableRes.m_pairs};
	public static final int[] 		taskTitles = 									{StringResources.math_task_title,	StringResources.memr_task_title, StringResources.order_task_title,	StringResources.repeat_task_title,		StringResources.scan_task_title,	StringResources.shake_task_title,		StringResources.rewrite_task_title, 		StringResources.pairs_task_title };
	public static final String[] 	taskNames = 									{"Math",					"Memory",					"Order",				"Repeat",						"Barcode",					"Shake",						"Rewrite",							"Pairs" };
	public static final int[] 		taskInfos = 									{StringResources.math_task_info,	StringResources.memr_task_info,	StringResources.order_task_info,		StringResources.repeat_task_info,		StringResources.scan_task_info,	StringResources.shake_task_info,		StringResources.rewrite_task_info, 		StringResources.pairs_task_info };

	// Math
	public static final int[] 		mathLevels = 									{ 2, 4, 6 };
	
	/**
	 * randomCodes, rangeStrings and keyboardUse are read at the same index i as mathLevels by
	 * writeMathDefaults.
	 */
	public static final String[] 	randomCodes = 									{ "10000", "11000", "00111" };
	public static final String[] 	rangeStrings = 									{ "1-6",   "5-10",  "10-15" };
	public static final boolean[] 	keyboardUse = 									{ false, false, true };
	
	// Repeat
	public static final int[] 		repeatCounts = 									{ 3, 5, 8 };
	/**
	 * Stored as strings, unlike repeatCounts, which is written with putInt.
	 */
	public static final String[] 	repeatSizeValues = 								{ "0", "1", "2" };
	
	// Rewrite
	public static final String[]	rewriteTypes = 									{ "000", "100", "110" };
	/**
	 * rewriteTypes, rewriteLengths and rewriteFileUse share index i in writeRewriteDefaults.
	 */
	public static final int[] 		rewriteLengths = 								{ 10, 15, 20 };
	/**
	 * All three entries are false, so file use is off by default at every index.
	 */
	public static final boolean[] 	rewriteFileUse = 								{ false, false, false };

	// Pairs
	public static final int[] 		pairsQuestionCounts = 							{ 3, 5, 8 };
	/**
	 * Read at the same index as pairsQuestionCounts by writePairsDefaults.
	 */
	public static final int[] 		pairsNoShownCounts = 							{ 3, 5, 8 };
	/**
	 * Stored as strings, like pairsSets, which is written with a literal "0".
	 */
	public static final String[] 	pairsSidesValues = 								{ "0", "1", "2" };
	
	/**
	 * Each key is a resource string with the index appended, so a key string k is written as k0,
	 * k1 and k2.
	 */
	public static void writeMathDefaults(Context context, SharedPreferences.Editor editor, boolean differentAsDefaults){
		String keyLevel = context.getString(StringResources.math_task_noexp_key);
		String keyFormat = context.getString(StringResources.math_task_format_key);
		String keyRange = context.getString(StringResources.math_task_range_key);
		String keyKeyboard = context.getString(StringResources.math_task_keyboard_use_key);
		// The loop bound of 3 must match the length of every math array; a longer array would be
		// cut short, and a shorter one would throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 3; i++){
			// Index 1 is skipped unless differentAsDefaults is set, so any value already stored at
			// index 1 stays untouched.
			if (i == 1 && !differentAsDefaults)
				continue;
			editor.putInt(keyLevel + i, mathLevels[i]);
			editor.putString(keyFormat + i, randomCodes[i]);
			editor.putString(keyRange + i, rangeStrings[i]);
			editor.putBoolean(keyKeyboard + i, keyboardUse[i]);
		}
	}

	/**
	 * Follows the same index scheme and index-1 skip as writeMathDefaults.
	 */
	public static void writeRepeatDefaults(Context context, SharedPreferences.Editor editor, boolean differentAsDefaults){
		String keyNoRep = context.getString(StringResources.repeatmethod_norep_key);
		String keySize = context.getString(StringResources.repeatmethod_size_key);
		for (int i = 0; i < 3; i++){
			if (i == 1 && !differentAsDefaults)
				continue;
			editor.putInt(keyNoRep + i, repeatCounts[i]);
			editor.putString(keySize + i, repeatSizeValues[i]);
		}
	}
	
	/**
	 * Only builds the path string under the external storage root and the app folder; it neither
	 * creates nor checks the file.
	 */
	public static String rewriteTextsPath(Context context){
		File appDir = new File(Environment.getExternalStorageDirectory(), context.getString(StringResources.app_folder));
		return appDir.getPath() + "/RewriteTexts.txt";
	}
	
	public static void writeRewriteDefaults(Context context, SharedPreferences.Editor editor, boolean differentAsDefaults){
		String defaultFilePath = rewriteTextsPath(context);
		String keyTypes = context.getString(StringResources.rewritemethod_types_key);
		String keyLength = context.getString(StringResources.rewritemethod_length_key);
		String keyUseFile = context.getString(StringResources.rewritemethod_file_use_key);
		String keyFilePath = context.getString(StringResources.rewritemethod_filepath_key);
		for (int i = 0; i < 3; i++){
			if (i == 1 && !differentAsDefaults)
				continue;
			editor.putString(keyTypes + i, rewriteTypes[i]);
			editor.putInt(keyLength + i, rewriteLengths[i]);
			editor.putBoolean(keyUseFile + i, rewriteFileUse[i]);
			// Every written index gets the same default file path.
			editor.putString(keyFilePath + i, defaultFilePath);
		}
	}
	
	/**
	 * Builds the path the same way as rewriteTextsPath, with a different file name.
	 */
	public static String capitalsPath(Context context){
		File appDir = new File(Environment.getExternalStorageDirectory(), context.getString(StringResources.app_folder));
		return appDir.getPath() + "/Capitals.csv";
	}
	
	public static void writePairsDefaults(Context context, SharedPreferences.Editor editor, boolean differentAsDefaults){
		String defaultFilePath = capitalsPath(context);
		String keyQuestionCount = context.getString(StringResources.pairsmethod_noquestions_key);
		String keyNoShown = context.getString(StringResources.pairsmethod_noshown_key);
		String keySides = context.getString(StringResources.pairsmethod_sides_key);
		String keySets = context.getString(StringResources.pairsmethod_set_key);
		String keyFilePath = context.getString(StringResources.pairsmethod_filepath_key);
		for (int i = 0; i < 3; i++){
			if (i == 1 && !differentAsDefaults)
				continue;
			editor.putInt(keyQuestionCount + i, pairsQuestionCounts[i]);
			editor.putInt(keyNoShown + i, pairsNoShownCounts[i]);
			editor.putString(keySides + i, pairsSidesValues[i]);
			// The sets preference is always written as "0", whatever the index.
			editor.putString(keySets + i, "0");
			editor.putString(keyFilePath + i, defaultFilePath);
		}
	}

}
