/*
 * Receives the file FileDialog selects when the user clicks a row.
 */
package com.velvatro.views;

import java.io.File;

public interface FileSelectListener {
	public void onFileSelected(File file);
}
