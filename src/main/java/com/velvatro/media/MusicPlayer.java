package com.velvatro.media;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;

import com.soldezo.alarmclock.lib.RawIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.databases.PlaylistDatabase;
import com.velvatro.logger.Logger;
import com.velvatro.util.PreferencesHelper;
import com.velvatro.vibrate.VibrationManager;

import java.io.IOException;
import java.util.Vector;

public class MusicPlayer implements AudioManager.OnAudioFocusChangeListener {

	/** Reference to the current context that's using this MusicPlayer */
	protected Context context;

	/** Module used for playing user playlists/resources */
	PlaylistPlayer musicModule;

	/** Plays the default ringtone in emergency mode */
	MediaPlayer ringtonePlayer;

	/** Used for playing emergency music in case of module failure */
	RawAudioTrack emergencyMusic;

	/** Titles of the loaded files */
	Vector titles;

	/** Internal playback listener */
	PlaybackListener2 playbackListener;

	/** Listener notified about errors */
	PlayerErrorListener2 errorListener;

	/** Internal error callback */
	PlayerErrorListener errorCallback;

	/** Whether the stream is played solo because of the force mute preference */
	boolean forceMute = false;

	/** Stream type used for audio playback */
	int streamType;

	/** Can the volume be raised forcibly */
	private boolean overrideVolume;

	/** Audio manager used for modifying the desired stream */
	AudioManager audioManager;

	/** Saved volume before setting it to maximum */
	private int savedVolume;

	/** Max volume for chosen stream type */
	int maxVolume;

	/** Number of volume steps */
	private final int volumeSteps = 10;

	/** Volume to be played back (0 - volumeSteps) */
	int volume = 8;

	/** Set once the emergency ringtone has been tried */
	boolean emergencyMode = false;

	/** Set when a playlist is being played */
	private boolean playlistMode = false;

	/** Handler used for forcing the max volume */
	private Handler handler;

	/** Runnable, checking if volume has been set correctly */
	private VolumeWatchdog volumeWatchdog;

	/**
	 * Volume arrives as 8 but the init step may replace it from the fileInfo fields; a failed init
	 * reports the error and falls back to the emergency ringtone or music instead of throwing.
	 */
	public MusicPlayer(Context context, String fileInfo, boolean overrideVolume, PlayerErrorListener2 errorListener) {
		Logger.log("MusicPlayer constr");
		this.context = context;
		this.overrideVolume = overrideVolume;

		this.errorListener = errorListener;
		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);

		// Force mute support
		if (PreferencesHelper.getPreferences(this.context).getBoolean(this.context.getString(StringResources.force_mute_key), false)) {
			Logger.log("forceMute");
			forceMute = true;
			streamType = AudioManager.STREAM_ALARM;
			audioManager.setStreamSolo(streamType, true);
		} else {
			streamType = AudioManager.STREAM_MUSIC;
		}

		// Focus is held until release() abandons it with this same listener.
		audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN);
		this.errorCallback = new MusicErrorRelay(this);
		if (this.overrideVolume)
			enableVolumeOverride();

		try {
			initFromSource(context, fileInfo);
		} catch (PlayerException pE) {
			this.reportError(null, pE.error, "File info: " + fileInfo, true);
			playEmergencyFallback();
		} catch (Exception e) {
			this.reportError(e, PlayerError2.UNKNOWN, "Couldn't initialize MusicModule", true);
			playEmergencyFallback();
		}
		// Applied after init so it reaches whichever of module, ringtone or emergency music was
		// created.
		setVolume(volume);
	}

	/**
	 * Same precedence as pause() and setVolume(): emergency music, then ringtone, then module.
	 */
	public void start() {
		if (emergencyMusic != null) {
			// Emergency music playing (after crash, error etc.)
			emergencyMusic.play();
			startVibration();
			// Default Ringtone (Emergency mode, or "Default system sound selected")
		} else if (ringtonePlayer != null) {
			ringtonePlayer.start();
			// Module initialized correctly - music should be playing now
		} else if (musicModule != null) {
			musicModule.next();
		}
	}

	public void pause() {
		if (emergencyMusic != null) {
			// Emergency music playing (after crash, error etc.)
			emergencyMusic.pause();
			stopVibration();
			// Default Ringtone (Emergency mode, or "Default system sound selected")
		} else if (ringtonePlayer != null) {
			try {
				if (ringtonePlayer.isPlaying())
					ringtonePlayer.pause();
			} catch (Exception rE) {
				reportError(rE, PlayerError2.UNKNOWN, "pausing Ringtone", false);
			}
			// Module initialized correctly - music playing - pause it somehow
		} else if (musicModule != null) {
			try {
				musicModule.pause();
			} catch (Exception e) {
				// Release failures are ignored so the pause error is still reported.
				try {
					musicModule.release();
				} catch (Exception mE) {
				}
				reportError(e, PlayerError2.UNKNOWN, "pausing MusicModule", false);
			}
		}
	}

	public void startModule() {
		if (musicModule != null)
			musicModule.next();
		else
			Logger.logStackTrace(new Exception("MusicModule=null"));
	}
	
	/**
	 * This calls previous(), not pause(), on the module.
	 */
	public void pauseModule() {
		if (musicModule != null)
			musicModule.previous();
		else
			Logger.logStackTrace(new Exception("MusicModule=null"));
	}

	/**
	 * Undoes the constructor's stream solo and volume override; vibration is only stopped if
	 * emergency music existed.
	 */
	public void release() {
		Logger.log("MusicPlayer release");
		if (musicModule != null) {
			musicModule.release();
			musicModule = null;
		}

		releaseRingtone();

		if (emergencyMusic != null) {
			emergencyMusic.release();
			emergencyMusic = null;
			stopVibration();
			resetVibration();
		}

		audioManager.abandonAudioFocus(this);
		if (forceMute)
			audioManager.setStreamSolo(streamType, false);
		if (overrideVolume)
			disableVolumeOverride();
	}

	/**
	 * Stop and release are caught separately so release still runs when stop throws; the null
	 * reference makes start, pause and setVolume skip the ringtone.
	 */
	final void releaseRingtone() {
		if (ringtonePlayer != null) {
			try {
				if (ringtonePlayer.isPlaying())
					ringtonePlayer.stop();
			} catch (Exception rE) {
				reportError(rE, PlayerError2.UNKNOWN, "stopping Ringtone", false);
			}
			try {
				ringtonePlayer.release();
			} catch (Exception rE) {
				reportError(rE, PlayerError2.UNKNOWN, "releasing Ringtone", false);
			}
			ringtonePlayer = null;
		}
	}

	// Volume controls/listeners
	public void setVolume(int volume) {
		// Expected range is 0 to volumeSteps (10).
		this.volume = volume;

		if (emergencyMusic != null)
			// Emergency music playing (after crash, error etc.)
			emergencyMusic.setVolume(this.volume, volumeSteps);
		else if (ringtonePlayer != null) {
			// Default Ringtone
			float vol = AudioUtils.halvingFactor(volume, volumeSteps);
			ringtonePlayer.setVolume(vol, vol);
		} else if (musicModule != null)
			// Module initialized correctly - music should be playing now
			musicModule.applyVolume(this.volume, volumeSteps);
		else
			Logger.log("Can't set volume - everything null");
	}

	public int getVolume() {
		return volume;
	}

	private void enableVolumeOverride() {
		Logger.log("overrideVolume on");
		// Enable volume override
		savedVolume = audioManager.getStreamVolume(streamType);
		// A raise step precedes the absolute set; the watchdog repeats this pair when it finds the
		// stream at 0.
		audioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_RAISE, 0);
		maxVolume = audioManager.getStreamMaxVolume(streamType);
		audioManager.setStreamVolume(streamType, maxVolume, 0);

		// Keep re-applying the max volume periodically
		handler = new Handler();
		volumeWatchdog = new VolumeWatchdog(this);
		scheduleVolumeCheck();
	}

	/**
	 * Nulling the handler under the same lock as scheduleVolumeCheck stops the watchdog from
	 * re-posting itself; clearing the flag makes a second release skip this.
	 */
	private synchronized void disableVolumeOverride() {
		Logger.log("overrideVolume off");
		audioManager.setStreamVolume(streamType, savedVolume, 0);
		if (handler != null) {
			handler.removeCallbacks(volumeWatchdog);
			handler = null;
		}
		overrideVolume = false;
	}

	// Emergency methods
	public void handleError(Exception e, PlayerError2 error, String source) {
		// Volume is reapplied and playback started here because the newly created fallback player
		// has neither yet.
		reportError(e, error, playlistMode ? "Playback failed for every item on the playlist.\n" + source : source, true);
		if (musicModule != null) {
			try {
				musicModule.release();
			} catch (Exception mE) {
				reportError(mE, PlayerError2.UNKNOWN, "Couldn't release MusicModule", true);
			}
			musicModule = null;
		}
		playEmergencyFallback();
		setVolume(volume);
		start();
	}

	/**
	 * Tries the emergency ringtone first; once it has been tried, falls back to the emergency music
	 */
	private void playEmergencyFallback() {
		// The first call tries the ringtone; any later call goes straight to emergency music.
		if (!emergencyMode)
			playEmergencyRingtone();
		else
			playEmergencyMusic();
	}

	/**
	 * 1st try to initialize playback of default system sound (ringtone)
	 */
	private void playEmergencyRingtone() {
		Logger.log("trying emergency ringtone");
		// Set before trying, so a ringtone failure reported later never retries the ringtone.
		emergencyMode = true;
		try {
			initRingtone(context);
			if (playbackListener != null)
				playbackListener.onPlay();
		} catch (Exception rE) {
			reportError(rE, PlayerError2.RINGTONE_MUSIC_ERROR, "Couldn't initalize Default Ringtone", false);
			releaseRingtone();
			playEmergencyMusic();
		}
	}

	/**
	 * 2nd try to playback our own music (a failure here is reported as a critical error)
	 */
	final void playEmergencyMusic() {
		Logger.log("trying emergency music");
		try {
			initEmergencyMusic(context);
			if (playbackListener != null)
				playbackListener.onPlay();
		} catch (Exception eE) {
			// Nothing further is tried after this, hence critical.
			reportError(eE, PlayerError2.EMERGENCY_MUSIC_ERROR, "Couldn't initialize Emergency music", true);
		}
	}

	// Utility methods
	public String getTitle() {
		String title;
		if (emergencyMusic != null)
			title = "Emergency default music";
		else if (ringtonePlayer != null)
			title = "Emergency default Ringtone";
		else
			try {
				// titles stays null for source type 0, so this falls back to "Can't load title".
				title = (String) titles.elementAt(musicModule.getCurrentIndex());
			} catch (Exception e) {
				Logger.logStackTrace(e);
				title = "Can't load title";
			}
		return title;
	}

	/**
	 * The relay is only attached if a module exists now; fallbacks started in the constructor ran
	 * before any listener could be set, so they skipped onPlay.
	 */
	public void setPlaybackListener(PlaybackListener2 listener) {
		playbackListener = listener;
		if (musicModule != null)
			musicModule.setListener(new PlaybackRelay(this));
	}

	// Vibration controls
	private void startVibration() {
		VibrationManager.start(context, 800L, 500L);
	}

	private void stopVibration() {
		VibrationManager.stop();
	}

	private void resetVibration() {
		VibrationManager.release();
	}

	// Initialization methods
	private void initRingtone(Context context) throws IOException {
		Logger.log("Initializing RingtoneMusic");
		String[] soundEntry = AudioUtils.getDefaultSoundEntry(this.context);
		// An index outside the four noise ids throws, and playEmergencyRingtone then moves on to
		// emergency music.
		int method = Integer.valueOf(soundEntry[0]);
		String ringtoneSource;
		// Source type 5 is a bundled noise resource
		if (method == 5)
			ringtoneSource = "resID:" + (new int[]{RawIds.noise1, RawIds.noise2, RawIds.noise3, RawIds.noise4})[Integer.valueOf(soundEntry[1])];
		else
			ringtoneSource = soundEntry[1];

		ringtonePlayer = new MediaPlayer();
		// Stream type must be set before prepare(); prepare() is synchronous and throws
		// IOException on a bad source.
		ringtonePlayer.setAudioStreamType(streamType);
		AudioUtils.setPlayerSource(this.context, ringtonePlayer, ringtoneSource);
		ringtonePlayer.setLooping(true);
		ringtonePlayer.setOnErrorListener(new RingtoneErrorListener(this));
		ringtonePlayer.prepare();
	}

	/**
	 * Emergency Music initialization
	 */
	private void initEmergencyMusic(Context context) throws IOException {
		Logger.log("Initializing EmergencyMusic");
		emergencyMusic = new RawAudioTrack(context, streamType);
	}

	private void initFromSource(Context context, String fileInfo) throws Exception {
		Logger.log("MusicModule (MM) initialize: " + fileInfo);
		// The char widens to its code, so subtracting 48 gives the digit: "3|12|1|8|Mix" gives 3.
		// An empty string throws and is reported as UNKNOWN.
		int track_type = Integer.valueOf(fileInfo.charAt(0)) - 48;
		switch (track_type) {
		case 0:
			// Do nothing
			break;
		case 1:
			// Single track
			initMusicModule(context, fileInfo);
			break;
		case 2:
			// Single file on the SD card
			initSdCardModule(context, fileInfo);
			break;
		case 3:
			// Single playlist, possibly in recursive mode
			initPlaylist(context, fileInfo);
			break;
		case 4:
			initSdCardModule(context, fileInfo);
			break;
		case 5:
			// Premade sound, format type|noiseIndex|flag|volume|sound_title
			initResourceModule(context, fileInfo);
			break;
		default:
			throw new Exception("Incorrect sourceId:" + track_type);
		}
	}

	/**
	 * Single file initiation
	 */
	private void initMusicModule(Context context, String fileInfo) {
		// Format type|source|flag|volume|title; missing fields throw and are reported as UNKNOWN.
		String[] params = fileInfo.split("\\|");
		volume = Integer.valueOf(params[3]);
		musicModule = new PlaylistPlayer(context, errorCallback, streamType, params[1]);
		titles = new Vector();
		titles.add(params[4]);
	}

	/**
	 * SDcard initialization
	 */
	private void initSdCardModule(Context context, String fileInfo) throws PlayerException {
		String[] params = fileInfo.split("\\|");
		volume = Integer.valueOf(params[3]);

		// Before we start, we need to know whether or not SDcard is available
		checkSdCard();

		musicModule = new PlaylistPlayer(context, errorCallback, streamType, params[1]);
		titles = new Vector();
		titles.add(params[4]);
	}

	/**
	 * Resource init
	 */
	private void initResourceModule(Context context, String fileInfo) {
		// params format: type|noiseIndex|flag|volume|sound_title
		String[] params = fileInfo.split("\\|");
		volume = Integer.valueOf(params[3]);
		// params[1] must be 0 to 3.
		String resID = "resID:" + (new int[]{RawIds.noise1, RawIds.noise2, RawIds.noise3, RawIds.noise4})[Integer.valueOf(params[1])];

		musicModule = new PlaylistPlayer(context, errorCallback, streamType, resID);
		// Lower the volume of the premade sound unless the flag is set
		if (!AudioUtils.parseBooleanFlag(params[2]))
			musicModule.setVolume(0.7F);
		titles = new Vector();
		titles.add(params[4]);
	}

	/**
	 * Playlist init
	 */
	private void initPlaylist(Context context, String fileInfo) throws Exception {
		String[] params = fileInfo.split("\\|");
		long playlistId = Long.valueOf(params[1]);
		volume = Integer.valueOf(params[3]);

		// Before we start, we need to know whether or not SDcard is available
		checkSdCard();

		boolean recursive = AudioUtils.parseBooleanFlag(params[2]);

		Vector filePaths = new Vector();
		titles = new Vector();
		PlaylistDatabase plDb = PlaylistDatabase.getInstance(this.context);
		// Column order matches getString(0) for path and getString(1) for name; rows come in "ord"
		// order.
		Cursor files = plDb.queryListFiles(playlistId, new String[]{"path", "name"}, "ord");

		files.moveToFirst();
		while (!files.isAfterLast()) {
			filePaths.add(files.getString(0));
			titles.add(files.getString(1));
			files.moveToNext();
		}
		files.close();

		int noTiles = titles.size(), noFiles = filePaths.size();
		if (noTiles != noFiles)
			throw new Exception("noTiles=" + noTiles + " noFiles=" + noFiles);

		// An empty playlist is reported as critical by the constructor, which then falls back.
		if (noFiles == 0)
			throw new PlayerException(this, PlayerError2.PLAYLIST_EMPTY);

		// Only set once the list loaded, so handleError says every item failed only in playlist
		// mode.
		playlistMode = true;
		musicModule = new PlaylistPlayer(context, errorCallback, streamType, filePaths, false, recursive);
	}

	private void checkSdCard() throws PlayerException {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			throw new PlayerException(this, PlayerError2.SDCARD_UNMOUNTED);
		}
	}

	/**
	 * Schedules the next volume check in 600ms
	 */
	final synchronized void scheduleVolumeCheck() {
		// Only while the volume override is active
		if (handler != null) {
			// Removing first keeps at most one check pending; a null handler means the override is
			// off and the chain stops.
			handler.removeCallbacks(volumeWatchdog);
			handler.postDelayed(volumeWatchdog, 600);
		}
	}

	// Logs the error and notifies the error listener; doesn't release anything
	final void reportError(Exception e, PlayerError2 error, String source, boolean isCriticalError) {
		// error must not be null since its name is read.
		Logger.logExceptionWithDetails(e, error.name() + ": " + source);
		if (errorListener != null)
			errorListener.onError(error, source, isCriticalError);
	}

	// Audio focus changes are ignored
	@Override
	public void onAudioFocusChange(int focusChange) {
	}

	public void reapplyVolume() {
		setVolume(volume);
	}
}
