/*
 * Failure kinds reported to PlayerErrorListener, chosen by PlaylistPlayer from MediaPlayer error
 * codes and file checks.
 */
package com.velvatro.media;

public enum PlayerError {
	UNKNOWN,
	FILE_DOESNT_EXITS,
	FILE_CORRUPTED,
	FILE_NO_READ_PERM,
	SDCARD_UNMOUNTED,
	INTERNET_PROBLEM,
	ERROR_19,
	ERROR_100
}
