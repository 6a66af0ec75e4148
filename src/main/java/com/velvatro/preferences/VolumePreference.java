/*
 * Slider preference that previews the default alarm sound while the user adjusts it. The first
 * progress change creates a looping MediaPlayer, and each change then sets the player's volume
 * from the slider position. When volume keys are enabled, the music stream's volume is saved once
 * and raised to its maximum. Closing the dialog stops the preview, restores any saved stream
 * volume and releases the player. The player, playing, savedVolume and volumeSaved fields carry
 * this state between the slider callbacks and the close.
 */
package com.velvatro.preferences;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.soldezo.alarmclock.lib.RawIds;
import com.velvatro.logger.Logger;
import com.velvatro.media.AudioUtils;
import com.velvatro.util.DeviceUtils;

/**
 * A DialogPreference that provides a dialog with a slider for modifying
 * the volume.
 */
public class VolumePreference extends SeekBarPreference {
    /**
     * Kept for the AudioManager lookups and for resolving the default sound entry.
     */
    private Context context;

    public VolumePreference(Context context, AttributeSet attrs) {
	super(context, attrs);
	this.context = context;
    }

    private MediaPlayer player;
    private boolean playing;
    /**
     * Music stream level from before it was raised to maximum; it is only meaningful while
     * volumeSaved is true.
     */
    private int savedVolume;
    /**
     * Guards savedVolume so that repeated calls to saveAndMaxVolume do not overwrite the original
     * level with the maximum.
     */
    private boolean volumeSaved;
    private boolean volumeKeysEnabled;

    private View dialogView;

    /**
     * This acts at once only if the dialog view already exists. Enabling installs the key listener
     * and raises the stream to maximum. Disabling removes the listener but leaves the stream
     * raised until the dialog closes.
     */
    public void setVolumeKeysEnabled(boolean enabled) {
	this.volumeKeysEnabled = enabled;
	if (dialogView != null && volumeKeysEnabled) {
	    dialogView.setOnKeyListener(new VolumeKeyListener(this));
	    saveAndMaxVolume();
	} else if (dialogView != null) {
	    dialogView.setOnKeyListener(null);
	}
    }

    @Override
    protected View onCreateDialogView() {
	// The view is kept so that setVolumeKeysEnabled can attach or remove the key listener later.
	dialogView = super.onCreateDialogView();
	return dialogView;
    }

    /**
     * Releases any earlier player and starts a new looping preview. The playing flag is set only
     * after start succeeds, so on failure it stays false and the next progress change tries again.
     */
    private void updateSeekBar() {
	if (volumeKeysEnabled) {
	    saveAndMaxVolume();
	}

	if (player != null) {
	    player.release();
	}
	player = new MediaPlayer();
	try {
	    String[] entry = AudioUtils.getDefaultSoundEntry(context);
	    // type 5 entries index one of the built-in noise resources
	    AudioUtils.setPlayerSource(context, player, Integer.valueOf(entry[0]) == 5 ? "resID:" + new int[] { RawIds.noise1, RawIds.noise2,RawIds.noise3,RawIds.noise4 }[Integer.valueOf(entry[1])] : entry[1]);
	    // This is a low starting level; the caller applies the slider-derived volume right after
	    // this returns.
	    player.setVolume(0.1f, 0.1f);
	    player.setLooping(true);
	    player.prepare();
	    player.start();
	    playing = true;
	} catch (Exception e) {
	    Logger.logExceptionWithDetails(e, "initMediaPlayer");
	}
    }

    @Override
    public void onProgressChanged(SeekBar seek, int progress, boolean initiatedFromUser) {
	super.onProgressChanged(seek, progress, initiatedFromUser);
	// These are two separate checks so that the same progress change can both start the player and
	// set its volume.
	if (!playing) {
	    updateSeekBar();
	}

	if (playing) {
	    // range is inherited from SeekBarPreference.
	    float volume = DeviceUtils.getPowerOfHalf(progress, range);
	    player.setVolume(volume, volume);
	}
    }

    private void saveAndMaxVolume() {
	AudioManager manager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
	if (!volumeSaved) {
	    savedVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    volumeSaved = true;
	}
	// Flags of 0 change the stream level without showing the system volume UI.
	manager.setStreamVolume(AudioManager.STREAM_MUSIC, manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    private void restoreVolume() {
	AudioManager manager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
	manager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
	// Clearing the flag lets the next dialog session save a fresh level.
	volumeSaved = false;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
	if (playing) {
	    player.stop();
	    playing = false;
	}
	// The volume is restored whenever saveAndMaxVolume saved it, also when no player started.
	if (volumeSaved) {
	    restoreVolume();
	}
	// If no progress change ever created a player, player is null here; the resulting exception is
	// caught and ignored.
	try {
	    player.release();
	} catch (Exception e) {
	    // ignore
	}
	// Cleared so that the next session's first progress change builds a new player.
	player = null;
	super.onDialogClosed(positiveResult);
    }

}
