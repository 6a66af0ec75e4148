/*
 * Builds, reads and repairs pipe-separated sound entries of the form
 * type|path|shuffle|volume|title. It also finds a fallback sound in the internal media store and
 * points a MediaPlayer at a sound given as a raw resource id, a stream address, a content Uri or a
 * file path. getDefaultSoundEntry supplies the fallback used by getSoundTitleForType, resolveEntry
 * and updateEntry, and every new entry these methods build comes from the encodeEntry chain.
 * setPlayerSource tries its loaders in a fixed order chosen by path prefix and API level, and a
 * later loader runs only when the earlier ones did not succeed.
 */
package com.velvatro.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MergeCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.soldezo.alarmclock.lib.ArrayResourceIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.databases.PlaylistDatabase;
import com.velvatro.logger.LogSenderActivity;
import com.velvatro.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;

public class AudioUtils {

    public static final String[] AUDIO_EXTENSIONS = {".mp3", ".wav", ".ogg", ".m4a", ".mp4", ".3gp"};

    /**
     * Divides 1 by 2 once for each step from powers up to max, or returns 0 when powers is 0. For
     * powers 2 and max 5 the loop halves three times, giving 0.125. A powers value at or above max
     * leaves 1.
     */
    public static float halvingFactor(int powers, int max) {
        float res = 1;
        // Zero returns 0 here instead of the 1/2^max the loop would produce.
        if (powers == 0) {
            return 0;
        }
        while (powers < max) {
            res /= 2;
            powers++;
        }
        return res;
    }

    /**
     * Returns {type, path, title} for a fallback sound. It takes the first internal ringtone by
     * title, else the first internal alarm or notification sound, else a built-in entry with path
     * "0" and a string-resource title. Query failures are only logged and move on to the next
     * source, so the array and its elements are never null.
     */
    public static String[] getDefaultSoundEntry(Context context) {
        String title = null;
        String path = null;
        String type = null;
        try {
            Cursor c = context.getContentResolver()
                    .query(
                            MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                            new String[]{
                                    MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA
                            },
                            MediaStore.Audio.Media.IS_RINGTONE + "=1", null,
                            MediaStore.Audio.Media.TITLE);
            // Only the first row by title is used. A null cursor throws here and is caught below
            // as no ringtone.
            if (c.moveToFirst()) {
                title = c.getString(0);
                path = c.getString(1);
                type = "1";
            }
            c.close();
        } catch (Exception e) {
            Logger.logExceptionWithDetails(e, "No default ringtone");
        }
        try {
            // Skipped when the ringtone query already filled all three values.
            if ((title == null) || (path == null) || (type == null)) {
                Cursor alarms = context.getContentResolver()
                        .query(
                                MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                                new String[]{
                                        MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA
                                },
                                MediaStore.Audio.Media.IS_ALARM + "=1", null,
                                MediaStore.Audio.Media.TITLE);

                Cursor notif = context.getContentResolver()
                        .query(
                                MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                                new String[]{
                                        MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA
                                },
                                MediaStore.Audio.Media.IS_NOTIFICATION + "=1", null,
                                MediaStore.Audio.Media.TITLE);
                // Alarm rows come before notification rows in the merged cursor, so an alarm sound
                // wins whenever one exists.
                Cursor cc = new MergeCursor(new Cursor[]{alarms, notif});
                if (cc.moveToFirst()) {
                    title = cc.getString(0);
                    path = cc.getString(1);
                    type = "4";
                }
                cc.close();
            }
        } catch (Exception e) {
            Logger.logExceptionWithDetails(e, "No default sounds");
        }
        // Last resort, also reached when both queries threw.
        if ((title == null) || (path == null) || (type == null)) {
            type = "5";
            title = context.getString(StringResources.musicdialog_first_noise_name);
            path = "0";
        }
        return new String[]{type, path, title};
    }

    /**
     * Passes 7 as the int that getSoundTitleForType writes into the entry's fourth (volume) field.
     */
    public static String getAlarmSoundTitle(Context context) {
        return getSoundTitleForType(context, 7);
    }

    /**
     * Passes 5 as the int that getSoundTitleForType writes into the entry's fourth field.
     */
    public static String getNotificationSoundTitle(Context context) {
        return getSoundTitleForType(context, 5);
    }

    /**
     * The string must parse as an int; a non-numeric value throws NumberFormatException to the
     * caller.
     */
    public static String getSoundTitle(Context context, String type) {
        return getSoundTitleForType(context, Integer.valueOf(type));
    }

    /**
     * Encodes the default sound as a whole entry string, not only a title. Shuffle is off, and the
     * given int goes into the fourth field, which describeEntry reads as volume. If building the
     * default fails, the built-in fallback with type 5 and path 0 is used instead.
     */
    public static String getSoundTitleForType(Context context, int type) {
        String defaultSoundTitle;
        try {
            String[] def = AudioUtils.getDefaultSoundEntry(context);
            defaultSoundTitle = encodeEntry(def[0], def[1], false, type, def[2]);
        } catch (Exception e) {
            defaultSoundTitle = encodeEntry(5, 0, false, type, context.getString(StringResources.musicdialog_first_noise_name));
        }
        return defaultSoundTitle;
    }

    /**
     * The int, Long and boolean overloads only turn their arguments into strings, with booleans
     * becoming "1" or "0". All of them end in the five-string version.
     */
    public static String encodeEntry(int type, String path, boolean shuffle,
                                     int volume, String title) {
        return encodeEntry(type + "", path, shuffle ? "1" : "0", volume + "", title);
    }

    public static String encodeEntry(int type, String path, String shuffle,
                                     String volume, String title) {
        return encodeEntry(type + "", path, shuffle, volume, title);
    }

    public static String encodeEntry(int type, int path, boolean shuffle,
                                     int volume, String title) {
        return encodeEntry(type, path + "", shuffle, volume, title);
    }

    /**
     * A null Long becomes the text "null" through string concatenation.
     */
    public static String encodeEntry(int type, Long path, String shuffle,
                                     String volume, String title) {
        return encodeEntry(type, path + "", shuffle, volume, title);
    }

    private static String encodeEntry(String type, String path, boolean shuffle,
                                      int volume, String title) {
        return encodeEntry(type, path, shuffle, volume + "", title);
    }

    public static String encodeEntry(String type, String path, boolean shuffle,
                                     String volume, String title) {
        return encodeEntry(type, path, shuffle ? "1" : "0", volume, title);
    }

    /**
     * Joins the fields with '|' and no escaping, so a field that holds '|' would shift every later
     * field when the entry is split again. Example: (3, 12, true, 80, "Wake") gives
     * 3|12|1|80|Wake.
     */
    public static String encodeEntry(String type, String path, String shuffle,
                                     String volume, String title) {
        return type + "|" + path + "|" + shuffle
                + "|" + volume + "|" + title;
    }

    /**
     * Turns an entry into display text: the type's name from the musicdialog_types array, then,
     * for non-zero types, an optional shuffle marker, the title and the volume. For
     * "3|12|1|80|Wake" the result is the type-3 name, " (R): Wake", three spaces, the volume label
     * and " 80". Any parse or lookup failure logs, calls LogSenderActivity.showUnknownError and
     * returns "Error".
     */
    public static String describeEntry(Context context, String scored, Resources res) {
        String desc;
        try {
            // Only fields 0, 2, 3 and 4 are read. An entry with fewer than five fields throws
            // ArrayIndexOutOfBoundsException and takes the error path.
            String[] parsed = scored.split("\\|");
            int type = Integer.valueOf(parsed[0]);
            boolean shuffle = AudioUtils.parseBooleanFlag(parsed[2]);
            int volume = Integer.valueOf(parsed[3]);
            String title = parsed[4];
            // the type names are indexed by type
            desc = res.getStringArray(ArrayResourceIds.musicdialog_types)[type];
            // Type 0 shows just its name, with no title or volume.
            if (type != 0) {
                // Only types 3 and 5 have a shuffle marker; shuffle on any other type adds
                // nothing.
                if (shuffle) {
                    if (type == 3) {
                        desc += " (R)";
                    } else if (type == 5) {
                        desc += " (X)";
                    }
                }
                desc += ": " + title;
                desc += "   " + res.getString(StringResources.musicdialog_volume_text) + " " + volume;
            }
        } catch (Exception e) {
            Logger.logStackTrace(e);
            LogSenderActivity.showUnknownError(context);
            desc = "Error";
        }
        return desc;
    }

    /**
     * Accepts both numeric and boolean text. "1" gives true, and any other integer such as "0" or
     * "2" gives false. Non-numeric text goes to Boolean.valueOf, so "true" in any letter case
     * gives true, and null or other text gives false.
     */
    public static boolean parseBooleanFlag(String val) {
        boolean looksLikeInt;
        try {
            if (Integer.valueOf(val) == 1) {
                looksLikeInt = true;
            } else {
                looksLikeInt = false;
            }
        } catch (NumberFormatException nfe) {
            looksLikeInt = false;
        }
        if (!looksLikeInt) {
            return Boolean.valueOf(val);
        }

        return (Integer.valueOf(val) == 1);
    }

    /**
     * Counts the rows of an external MediaStore playlist's member list; a null cursor yields 0.
     */
    public static int countPlaylistMembers(Context context, long playlistID) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID);
        Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.TITLE}, null, null, null);
        int count = 0;
        if (c != null) {
            count = c.getCount();
            c.close();
        }
        return count;
    }

    /**
     * Checks that a selected playlist still has files
     *
     * @param context       application Context
     * @param selectedSound selected song
     * @return original entry or default if the playlist is empty
     */
    public static String resolveEntry(Context context, String selectedSound) {
        String[] mysong = selectedSound.split("\\|");
        // Only type 3 entries are checked, and field 1 must parse as a long playlist id for
        // PlaylistDatabase.
        if (Integer.valueOf(mysong[0]) == 3) {
            long pID = Long.valueOf(mysong[1]);
            long count = PlaylistDatabase.getInstance(context).countFiles(pID);
            if (count == 0) {
                // Replaced by the default entry, which keeps this entry's fourth field; the old
                // shuffle and title are dropped.
                selectedSound = getSoundTitle(context, mysong[3]);
            }
        }
        return selectedSound;
    }

    /**
     * Rewrites an entry so that its second field holds the file path from the media store's data
     * column, keeping type, shuffle, volume and title. If the lookup fails in any way, type, path
     * and title come from getDefaultSoundEntry while shuffle and volume stay.
     */
    public static String updateEntry(Context context, String selectedSong) {
        String[] mySong = selectedSong.split("\\|");
        String type = mySong[0];
        String uri = mySong[1];
        String title = mySong[4];

        try {
            String correctUri = uri;
            // drops a suffix that repeats the characters just before it
            if (uri.length() > 5) {
                // The length guard keeps uriLength - 5 positive, so every substring below is in
                // range.
                int uriLength = uri.length();
                // Tries suffix lengths 2 to 5 in that order and stops at the first repeat, so only
                // one copy is removed. Example: ".../media/4545" has tail "45" after a head ending
                // in "45", which leaves ".../media/45".
                for (int i = 2; i < 6; i++) {
                    String tail = uri.substring(uriLength - i);
                    String head = uri.substring(0, uriLength - i);
                    if (head.endsWith(tail)) {
                        correctUri = head;
                        break;
                    }
                }
            }

            // Whatever the second field holds is parsed as a Uri and queried. A null cursor, an
            // empty result or a missing data column throws and triggers the default below.
            String path = AudioUtils.getFilePathFromUri(context, Uri.parse(correctUri));
            uri = path;
        } catch (Exception e) {
            Logger.logExceptionWithDetails(e, "Can't update ringtone music: " + selectedSong);
            String[] def = AudioUtils.getDefaultSoundEntry(context);
            type = def[0];
            uri = def[1];
            title = def[2];
        }
        // Fields 2 and 3 are copied as raw text, so their original form, such as "1" or "true", is
        // kept.
        return AudioUtils.encodeEntry(type, uri, mySong[2], mySong[3], title);
    }

    /**
     * Returns file path from Uri
     *
     * @param mContext application Context
     * @param uri      media content Uri
     * @return the "_data" column of the Uri
     */
    public static String getFilePathFromUri(Context mContext, Uri uri) {
        String filename;
        String[] filePathColumn = {MediaStore.Audio.Media.DATA};
        // A null cursor fails at moveToFirst, and the finally block then throws again on close.
        // Both callers in this class catch the exception.
        Cursor cursor = mContext.getContentResolver().query(uri, filePathColumn, null, null, null);
        try {
            cursor.moveToFirst();

            // Only the first row is read. With no rows, getString throws; a missing column makes
            // getColumnIndexOrThrow throw IllegalArgumentException.
            filename = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        } finally {
            cursor.close();
        }

        return filename;
    }

    public static ConnectionState checkConnectivity(String address) {
        if (address.equals("http://")) {
            return ConnectionState.ADDRESS;
        } else if (!isHostReachable("www.google.com")) {
            return ConnectionState.INTERNET;
        }
        String url = address.substring("http://".length());
        int slash = url.indexOf("/");
        // slash > 0 leaves the text unchanged when there is no slash or the slash comes first.
        if (slash > 0) {
            url = url.substring(0, slash);
        }
        int ipport = url.lastIndexOf(":");
        if (ipport > 0) {
            url = url.substring(0, ipport);
        }
        if (!isHostReachable(url)) {
            return ConnectionState.ADDRESS;
        }
        return ConnectionState.NONE;
    }

    /**
     * True whenever InetAddress.getByName returns, and false on any exception, including an
     * unknown host.
     */
    private static boolean isHostReachable(String host) {
        boolean is = false;
        try {
            InetAddress inetAddress = InetAddress.getByName(host);
            if (!inetAddress.equals("")) {
                is = true;
            }
        } catch (Exception ignored) {
        }
        return is;
    }

    public static void setPlayerSource(Context context, MediaPlayer player, String path) {
        try {
            AssetFileDescriptor res;
            if (path.startsWith("resID:")) {
                // The text after the prefix must be a decimal resource id; otherwise
                // NumberFormatException reaches the outer catch.
                int id = Integer.valueOf(path.substring("resID:".length()));
                res = context.getResources().openRawResourceFd(id);
                if (res == null) {
                    String name = context.getResources().getResourceName(id);
                    throw new Exception("Loading failed for res " + path + " - FileDescriptor==null" + "\nName: " + name);
                }
                player.reset();
                player.setDataSource(res.getFileDescriptor(), res.getStartOffset(), res.getLength());

                // Closing here is allowed because MediaPlayer no longer needs the caller's
                // descriptor once setDataSource returns.
                res.close();
                return;
            }
            boolean success = false;
            if (path.startsWith("http://")) {
                try {
                    int api = android.os.Build.VERSION.SDK_INT;
                    // Below API 23 the stream goes through setUriSource; from 23 on it goes
                    // through setPathSource.
                    if (api < 23) {
                        AudioUtils.setUriSource(context, player, path);
                    } else {
                        AudioUtils.setPathSource(context, player, path);
                    }
                    success = true;
                } catch (Exception e) {
                    Logger.logExceptionWithDetails(e, "setting Shoutcast data source");
                }
            }
            // A failed stream setup is only logged, and the same string then runs through the file
            // loaders below.
            if (success) {
                return;
            }

            //getting new compatible file format after migration
            if (path.startsWith("content://")) {
                Logger.log("WARN old format file info: " + path);
                try {
                    // If the lookup fails, the content Uri string is kept and handed to the
                    // loaders unchanged.
                    path = getFilePathFromUri(context, Uri.parse(path));
                    Logger.log("correct file info: " + path);
                } catch (Exception e) {
                    Logger.logExceptionWithDetails(e, "getting new file path");
                }
            }

            boolean preHoneyComb = false;
            // Below API 11 the path loader runs first. If it fails, the Uri loader and then the
            // descriptor loader get their turns.
            if (android.os.Build.VERSION.SDK_INT < 11) {
                try {
                    AudioUtils.setLegacyPathSource(context, player, path);
                    preHoneyComb = true;
                } catch (Exception e) {
                    Logger.logExceptionWithDetails(e, "loading preHoneyComb  " + path);
                }
            }
            boolean preMarshmallow = false;
            if (!preHoneyComb) {
                int api = android.os.Build.VERSION.SDK_INT;
                if (api < 23) {
                    try {
                        AudioUtils.setLegacyUriSource(context, player, path);
                        preMarshmallow = true;
                    } catch (Exception e) {
                        Logger.logExceptionWithDetails(e, "loading preMarshmallow" + path);
                    }
                }
            }
            // Reached from API 23 on, or after both earlier loaders failed. The file is then
            // opened directly and its descriptor passed to the player.
            if (!preHoneyComb && !preMarshmallow) {
                try {
                    AudioUtils.setFileDescriptorSource(context, player, path);
                } catch (Exception e) {
                    // fall back to the media content Uri
                    Logger.logExceptionWithDetails(e, "setting data with FD. Trying content");
                    // resolveMediaUri throws if the file has no media-store row, and that
                    // exception leaves through the outer catch.
                    String aFile = AudioUtils.resolveMediaUri(context, path);
                    Logger.log("Received uri: " + aFile);
                    player.reset();
                    player.setDataSource(aFile);
                }
            }
        } catch (Throwable t) {
            throw AudioUtils.<RuntimeException>sneakyThrow(t);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked at run time, so the original Throwable is thrown
        // as it is. The RuntimeException return type lets callers write throw before the call; the
        // method never returns normally.
        throw (T) thrown;
    }

    private static void setUriSource(Context context, MediaPlayer player, String path)
            throws IOException {
        player.reset();
        // Uri.encode escapes the whole string, including ':' and '/', before it is parsed.
        player.setDataSource(context, Uri.parse(Uri.encode(path)));
    }

    private static void setPathSource(Context context, MediaPlayer player, String path)
            throws IOException {
        player.reset();
        player.setDataSource(path);
    }

    private static void setLegacyPathSource(Context context, MediaPlayer player, String path)
            throws IOException {
        setPathSource(context, player, path);
    }

    private static void setLegacyUriSource(Context context, MediaPlayer player, String path)
            throws IOException {
        setUriSource(context, player, path);
    }

    private static void setFileDescriptorSource(Context context, MediaPlayer player, String path)
            throws IOException {
        // A missing or unreadable file throws FileNotFoundException here, before the player is
        // reset.
        File fl = new File(path);
        FileInputStream fd = new FileInputStream(fl);
        try {
            player.reset();
            player.setDataSource(fd.getFD());
        } finally {
            // The stream is closed once setDataSource returns, which MediaPlayer permits for a
            // caller-supplied descriptor.
            fd.close();
        }
    }

    /**
     * Finds the media-store row whose data column equals path and returns its content Uri with the
     * row id appended. getContentUriForPath picks the store from the path.
     */
    private static String resolveMediaUri(Context context, String path) {
        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);

        Cursor cursor = context.getContentResolver().query(contentUri, null, "_data=?", new String[]{path}, null);
        long id;
        try {
            // With no matching row, getLong throws and the exception propagates to
            // setPlayerSource.
            cursor.moveToFirst();

            id = cursor.getLong(cursor.getColumnIndex("_id"));
        } finally {
            cursor.close();
        }

        String uriString = contentUri.toString();
        // The id is appended only if the Uri does not already end with its digits.
        if (!uriString.endsWith(String.valueOf(id))) {
            uriString += "/" + id;
        }
        return uriString;
    }

}
