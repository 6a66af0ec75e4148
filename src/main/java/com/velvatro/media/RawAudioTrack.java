/*
 * Loops a bundled raw sound on a static AudioTrack. The constructor reads the whole resource into
 * memory, sizes the track buffer to exactly that many bytes and writes it in one call. play then
 * sets loop points spanning the whole buffer and starts playback. If the write is short or the
 * track is not initialized, the sizes and state are logged and a log-sending screen is shown, but
 * the object is still constructed.
 */
package com.velvatro.media;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.soldezo.alarmclock.lib.RawIds;
import com.velvatro.logger.LogSenderActivity;
import com.velvatro.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("ALL")
public class RawAudioTrack {

    private final int sampleRate = 44100;
    private final int channelCount = 2;

    private AudioTrack track;
    private final int resourceId = RawIds.emergency;

    private int lastFrame;

    @SuppressWarnings("deprecation")
    public RawAudioTrack(Context context, int streamType) throws IOException {
        Resources resources = context.getResources();

        InputStream inputStream = resources.openRawResource(resourceId);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int size;
        // The loop stops only when read returns a negative value at end of stream; a zero-byte
        // read just continues.
        while ((size = inputStream.read(buffer, 0, 1024)) >= 0) {
            output.write(buffer, 0, size);
        }
        inputStream.close();
        byte[] bytes = output.toByteArray();
        // size now holds the total byte count; for example, 88200 bytes give lastFrame 44099, one
        // second at 44100 Hz.
        size = bytes.length;

        // index of the last frame: 16 bit mono, 2 bytes per frame
        lastFrame = size/2 -1;

        // The buffer is exactly the data size, so the sound must fit in one static buffer and be
        // written before play.
        track = new AudioTrack(streamType, sampleRate,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                size, AudioTrack.MODE_STATIC);
        int loaded = track.write(bytes, 0, size);
        if(loaded != size || track.getState() != AudioTrack.STATE_INITIALIZED) {
            Logger.log("AudioTrack error. Size: " + size + " loaded: " + loaded);
            Logger.log("state: " + track.getState());
            LogSenderActivity.showForSource(context, PlayerError2.EMERGENCY_MUSIC_ERROR);
        }
    }

    public void setVolume(int level, int maxLevel) {
        float tmpVolume = AudioUtils.halvingFactor(level, maxLevel);
        track.setStereoVolume(tmpVolume, tmpVolume);
    }

    public void play() {
        // These starting values stay in the log line if an exception is thrown before the matching
        // call returns.
        int loop = 1000;
        int reload = 1000;
        try {
            // A loop count of -1 repeats without end; reloadStaticData moves the play head back to
            // frame 0 before starting.
            loop = track.setLoopPoints(0, lastFrame, -1);
            reload = track.reloadStaticData();
            track.play();
        } catch (Exception e) {
            Logger.logStackTrace(e);
            Logger.log("loop: " + loop + " reload: " + reload);
        }
    }

    public void pause() {
        if(track.getPlayState() != AudioTrack.PLAYSTATE_PAUSED)
            track.pause();
    }

    public void release() {
        if(track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
            track.stop();
        track.release();
    }
}
