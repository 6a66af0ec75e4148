package com.velvatro.media;

/**
 * MusicErrorRelay converts PlayerError by ordinal, so new constants must go after the shared ones.
 */
public enum PlayerError2 {

	// Unknown error
	UNKNOWN,
	// Selected source doesn't exists
	FILE_DOESNT_EXIST,
	// Selected source is corrupted
	FILE_CORRUPTED,
	// No permission to read sd card / file
	FILE_NO_READ_PERM,
	// Sd card unmounted from device
	SDCARD_UNMOUNTED,
	// Network problem
	INTERNET_PROBLEM,
	// Error code -19
	ERROR_19,
	// Error code 100
	ERROR_100,
	
	RINGTONE_MUSIC_ERROR,
	EMERGENCY_MUSIC_ERROR,
	PLAYLIST_EMPTY;
}
