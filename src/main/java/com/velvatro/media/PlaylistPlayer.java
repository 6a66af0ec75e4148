package com.velvatro.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;

import com.velvatro.logger.Logger;

import java.io.File;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

/**
 * Plays an ordered list of audio sources one after another on a single
 * {@link MediaPlayer}. Sources are local file paths or HTTP URLs: before a
 * URL is handed to the player, reachability is checked off the main thread
 * (see {@link SourceCheckThread}); if the address or the internet is
 * unreachable, the track is treated as failed.
 *
 * <p>{@link #playSource(String)} may be invoked from the background
 * {@link SourceCheckThread}.
 */
public class PlaylistPlayer implements
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener {

	/**
	 * Set only when there is more than one entry; then each track is logged as it starts.
	 */
	private boolean hasPlaylist = false;
	private boolean looping;
	private Context context;
	private PlaybackListener listener;
	private Vector playlist;
	/**
	 * Maps a play position to a playlist index. index is the position in this array, -1 until the
	 * first next().
	 */
	private int[] order;
	private int index;
	private MediaPlayer mediaPlayer;
	private PlayerErrorListener errorListener;

	/**
	 * Consecutive failures since the last successful prepare. Reaching the playlist size raises an
	 * error instead of skipping to the next track.
	 */
	private int failCount = 0;
	private float volume = 1;

	private int bufferingStuckCount = 0;
	/**
	 * fail fires on the 10th identical report after the first one of that value. Reports of 100
	 * are ignored, so a fully buffered track never counts.
	 */
	private final int maxBufferStuck = 10;
	private int lastBufferPercent = -1;

	/**
	 * @param playlist paths/URLs of the tracks (the order actually played
	 *                 may be shuffled, see {@code shuffle})
	 * @param looping whether {@link MediaPlayer} should loop indefinitely
	 *                instead of calling {@link #next()} on completion
	 * @param shuffle whether {@link #next()} follows a shuffled order
	 */
	public PlaylistPlayer(Context context, PlayerErrorListener errorListener, int streamType,
						  Vector playlist, boolean looping, boolean shuffle) {
		this.context = context;
		this.errorListener = errorListener;
		this.playlist = playlist;
		if(playlist.size() > 1)
			hasPlaylist = true;
		this.looping = looping;
		// -1 so that the first next() lands on position 0.
		index = -1;

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(streamType);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);

		if(shuffle)
			order = shuffledOrder();
		else
			order = sequentialOrder();
	}

	public PlaylistPlayer(Context context, PlayerErrorListener errorListener,
						  int streamType, String mediaSource) {
		// A single looping source: MediaPlayer repeats it itself, so onCompletion and next() are
		// not reached on normal completion.
		this(context, errorListener, streamType, new Vector(
						Arrays.asList(new String[] { mediaSource })),
				true, false);
	}

	/**
	 * Applies {@code volume} (a linear level against {@code maxVolume}),
	 * scaled by {@link #setVolume(float)}'s multiplier.
	 */
	public void applyVolume(int volume, int maxVolume) {
		float tmpVolume = AudioUtils.halvingFactor(volume, maxVolume) * this.volume;
		mediaPlayer.setVolume(tmpVolume, tmpVolume);
	}

	/**
	 * Sets a volume multiplier, independent of {@link #applyVolume}.
	 */
	public void setVolume(float volume) {
		this.volume = volume;
	}

	/**
	 * Advances to the next track (wrapping around), unconditionally. Used by
	 * {@link #onCompletion}, by {@link #fail} while not all tracks have
	 * failed, and exposed publicly to let callers skip a track manually.
	 */
	public synchronized void next() {
		int listSize = playlist.size();
		// Example with size 3: 2 wraps to 0. An empty playlist throws ArithmeticException here.
		this.index = ++this.index % listSize;
		playCurrent();
	}

	public synchronized void previous() {
		int listSize = playlist.size();
		// Adding listSize keeps the result non-negative: from 0 with size 3, -1 + 3 gives 2.
		this.index = (--this.index + listSize) % listSize;
		playCurrent();
	}

	private void playCurrent() {
		String currentSong = "file info not loaded";
		try {
			if(listener != null)
				listener.onTrackChanged();

			currentSong = (String) playlist.elementAt(order[index]);
			if(hasPlaylist)
				Logger.log("Playing: " + currentSong);
			if(currentSong.startsWith("http://")) {
				// Returns immediately. playSource later runs on that background thread.
				new SourceCheckThread(this, currentSong).start();
				return;
			}
			playSource(currentSong);

		}  catch(Exception e) {
			notifyError(e, PlayerError.UNKNOWN, "File path: " + currentSong);
		}
	}

	void playSource(String mediaSource) {
		try {
			AudioUtils.setPlayerSource(context, mediaPlayer, mediaSource);
			mediaPlayer.setLooping(looping);
			// Playback starts in onPrepared, not here.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// Counts toward failCount and moves on to the next track, the same as a runtime error.
			fail(PlayerError.UNKNOWN);
		}
	}

	private int[] shuffledOrder() {
		int[] order = sequentialOrder();
		Random random = new Random(System.currentTimeMillis());
		int listSize = order.length;
		// Each position is swapped with a random position anywhere in the array. The result is
		// always a permutation of 0..n-1, seeded with the current time.
		for(int i = listSize - 1; i >= 0; --i) {
			int draw = random.nextInt(listSize);
			int temp = order[draw];
			order[draw] = order[i];
			order[i] = temp;
		}
		return order;
	}

	private int[] sequentialOrder() {
		int[] order = new int[playlist.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		return order;
	}

	public void start() {
		try {
			if(!mediaPlayer.isPlaying())
				mediaPlayer.start();
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "MusicModule start");
		}
	}

	public void pause() {
		try {
			if(mediaPlayer.isPlaying())
				mediaPlayer.pause();
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "MusicModule pause");
		}
	}

	public void release() {
		if(mediaPlayer != null) {
			// A second release is harmless, but any other method called after release throws on
			// the null player.
			if(mediaPlayer.isPlaying()) mediaPlayer.stop();
			mediaPlayer.release();
		}
		mediaPlayer = null;
	}

	public int getCurrentIndex() {
		// Throws before the first track is started, because index is still -1.
		return order[index];
	}

	public void setListener(PlaybackListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized void onPrepared(MediaPlayer mp) {
		// A successful prepare ends the failure streak.
		failCount = 0;
		if(listener != null)
			listener.onPrepared();
		start();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if(percent < 0 || percent > 99)
			return;
		if(percent == lastBufferPercent) {
			if(++bufferingStuckCount == maxBufferStuck) {
				fail(PlayerError.INTERNET_PROBLEM);
			}
		} else {
			bufferingStuckCount = 0;
			lastBufferPercent = percent;
		}
	}

	private void notifyError(Exception e, PlayerError error, String message) {
		if(errorListener != null)
			errorListener.onError(e, error, message);
	}

	void fail(PlayerError error) {
		fail(error, null);
	}

	synchronized void fail(PlayerError error, String data) {
		String filePath = null;
		try {
			filePath = (String) playlist.elementAt(order[index]);
		} catch (Exception e) {
			Logger.logStackTrace(e);
		}
		// Example: data "x" gives "x\nFile path: /a.mp3"; a null data value omits the first line.
		String message = (data == null) ? "" : data + "\n";
		message += "File path: " + filePath;

		// make sure this is called only if all the tracks had failed to play
		++failCount;
		// Checked with ==, and failCount resets only in onPrepared. Once every track has failed in
		// a row, no further next() is made.
		if(failCount == playlist.size()) {
			notifyError(null, error, message);
		} else {
			if (errorListener != null)
				errorListener.onWarning(null, error, message);
			next();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		String filePath = null;
		try {
			filePath = (String) playlist.elementAt(order[index]);
		} catch (Exception e) {
			Logger.logStackTrace(e);
		}
		// Code 1 is MEDIA_ERROR_UNKNOWN. Extra -2147483648 is Integer.MIN_VALUE and is classified
		// by inspecting the file.
		if (what == 1) { //MEDIA_ERROR_UNKNOWN
			switch (extra) {
				case -2147483648:
					fail(classifyError(filePath));
					break;
				case -1002:
				case -1004:
				case -1:
					fail(PlayerError.INTERNET_PROBLEM);
					break;
				default:
					String data = "Unknown - " +
							"what:" + what + " extra:" + extra;
					fail(classifyError(filePath), data);
			}
		} else if (what == -19 && extra == 0) {
			fail(PlayerError.ERROR_19);
		} else if (what == 100 && extra == 0) {
			fail(PlayerError.ERROR_100);
		} else {
			String data = "Unknown - " +
					"what:" + what + " extra:" + extra;
			fail(classifyError(filePath), data);
		}
		// Returning true tells MediaPlayer the error was handled, so onCompletion does not also
		// fire.
		return true; //error handled here, so onCompletion is not called
	}

	private PlayerError classifyError(String filePath) {
		PlayerError error;
		if(filePath != null) {
			File srcFile = new File(filePath);
			// A missing file under the external storage root while storage is not mounted gives
			// SDCARD_UNMOUNTED. A missing file otherwise gives FILE_DOESNT_EXITS, which also
			// covers URL sources. An unreadable file gives FILE_NO_READ_PERM, and a readable one
			// gives FILE_CORRUPTED.
			if (srcFile.exists() == false) {
				String extRoot = Environment.getExternalStorageDirectory().
						getAbsolutePath();
				if (srcFile.getAbsolutePath().startsWith(extRoot)) {
					if (Environment.getExternalStorageState().
							equals(Environment.MEDIA_MOUNTED))
						Logger.log("sdCard mounted");
					else
						return PlayerError.SDCARD_UNMOUNTED;
				}
				error = PlayerError.FILE_DOESNT_EXITS;
			} else if (srcFile.canRead() == false)
				error = PlayerError.FILE_NO_READ_PERM;
			else
				error = PlayerError.FILE_CORRUPTED;
		} else
			error = PlayerError.UNKNOWN;
		return error;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		next();
	}
}
