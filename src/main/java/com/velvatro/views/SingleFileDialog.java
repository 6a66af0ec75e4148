package com.velvatro.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.media.AudioUtils;

/**
 * Picks one audio file with a FileDialog. OK confirms the selected file as the result; without a
 * selection the dialog stays open.
 */
class SingleFileDialog extends ValueDialog implements ButtonClickListener {
	private FileDialog fileDialog;

	/**
	 * startPath may be a file, which is then preselected, or null for the first storage root.
	 */
	SingleFileDialog(MusicDialog owner, Context context, String startPath, String title,
			int okRes, int cancelRes) {
		super(context, title, okRes, 0, cancelRes);
		fileDialog = FileDialog.openDialog(context, startPath, null, AudioUtils.AUDIO_EXTENSIONS);
		if (fileDialog == null) {
			TextView textView = new TextView(context);
			textView.setText(StringResources.error_external_notmounted);
			textView.setGravity(Gravity.CENTER);
			addContentView(textView);
		} else {
			addContentView(fileDialog);
		}
		setButtonListener(this);
		setDismissOnClick(false);
	}

	@Override
	public void onButtonClick(ButtonDialog dialog, int which) {
		switch (which) {
		case 0:
			String path = fileDialog == null ? null : fileDialog.getFilePath();
			if (path != null) {
				confirmed = true;
				result = path;
				dismiss();
			} else {
				DialogFactory.showResDialog(getContext(), StringResources.file_dialog_no_file).show();
			}
			break;
		case 2:
			dismiss();
			break;
		}
	}
}
