/*
 * Chooses whether FileDialog adds a file name field or only selects existing files.
 */
package com.velvatro.views;

public enum FileDialogMode {
	MODE_CREATE_OPEN, MODE_OPEN
}
