/*
 * Keeps one ongoing status notification in step with the next enabled alarm.
 * refreshAlarmNotification asks the alarm database for the next alarm and passes its id, time and
 * description to updateNotification. updateNotification reads preferences to choose between an
 * "alarm set" notice, a "not set within N hours" notice with a scheduled recheck broadcast, a "no
 * alarm" notice, or clearing. Each of the four show and clear methods either toggles an alarm icon
 * by broadcast (before Lollipop, when a preference asks for it) or posts or cancels notification
 * id 1 through postNotification and buildNotification. createNotificationChannels registers two
 * channels on API 26 and later.
 */
package com.velvatro.util;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;

import com.soldezo.alarmclock.lib.AlarmScheduler;
import com.soldezo.alarmclock.lib.DrawableRes;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.velvatro.logger.Logger;

// Helper to update alarm icon in notification manager
public class NotificationHelper {
    
    public static void refreshAlarmNotification(Context context, AlarmDatabase adb) {
        String[] projection = new String[] { "_id", "timeM", "desc" };
        Cursor cursor = adb.queryNextEnabledAlarm(projection);
        // A null cursor counts as zero rows.
        int count = cursor == null ? 0 : cursor.getCount();
        // Anything other than exactly one row (none, several, or no cursor) is reported as "no
        // alarm" with id -1, and the cursor is still closed.
        if (cursor == null || count != 1) {
            updateNotification(context, PreferencesHelper.getPreferences(context), -1, 0, null);
            if (cursor != null) {
                cursor.close();
            }
        } else {
            // Columns are read by their position in the projection: 0 is _id, 1 is timeM, 2 is
            // desc.
            long id = cursor.getLong(0);
            long timeM = cursor.getLong(1);
            String desc = cursor.getString(2);
            updateNotification(context, PreferencesHelper.getPreferences(context), id, timeM, desc);
            cursor.close();
        }
    }
    
    public static void updateNotification(Context context, SharedPreferences preferences,
            long id, long alarmTime, String description) {
        
        // The default is stored as a string resource and parsed as an integer; any non-zero value
        // means enabled.
        boolean notificationEnabledDef = Integer.valueOf(context.getString(StringResources.notif_enabled_def)) != 0;
        boolean notificationEnabled = preferences.getBoolean(
                context.getString(StringResources.notif_enabled_key), notificationEnabledDef);
        
        // The status branch runs only while "alarmOnID" is negative (-1 when absent) and
        // notifications are enabled; every other case ends in clearNotification.
        long currentAlarmTimeId = preferences.getLong("alarmOnID", -1);
        boolean showNoAlarmNotification = currentAlarmTimeId < 0 && notificationEnabled;
        
        if (showNoAlarmNotification) {
            // An id of -1 is the "no next alarm" marker sent by refreshAlarmNotification.
            if (id != -1) {
                String timeLimitDefS = context.getString(StringResources.notif_timelimit_def);
                int timeLimit = preferences.getInt(context.getString(StringResources.notif_timelimit_key), Integer.valueOf(timeLimitDefS));
                // The limit is in hours, and 0 turns the window off. Example: with a limit of 24
                // and an alarm 30 hours away, 30 > 24, so a check is scheduled for 6 hours from
                // now. An alarm 10 hours away instead gets the "alarm set" notice.
                if (timeLimit != 0 && alarmTime > (System.currentTimeMillis() + 1000L * 60 * 60 * timeLimit)) {
                    Intent timeIntent = new Intent("com.soldezo.alarmclock.action.universal_check");
                    // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on
                    // every call, so each scheduled check replaces the previous one in
                    // AlarmManager.
                    PendingIntent pending = PendingIntent.getBroadcast(context, 0, timeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // The broadcast fires exactly when the alarm comes within the hour limit.
                    AlarmScheduler.setExactAlarm((AlarmManager) context.getSystemService(Context.ALARM_SERVICE), alarmTime - 1000L * 60 * 60 * timeLimit, pending);
                    
                    // The "show when off" preference decides between the hours notice and clearing
                    // the notification.
                    if (preferences.getBoolean(context.getString(StringResources.notif_show_off_key),
                            Integer.valueOf(context.getString(StringResources.notif_show_off_def)) != 0)) {
                        showNotSetWithHoursNotification(context, preferences, timeLimit);
                    } else {
                        clearNotification(context, preferences);
                    }
                } else {
                    String description2 = description;
                    // An empty description is replaced by a placeholder resource string before it
                    // is shown.
                    if (description2.length() == 0) {
                        description2 = context.getString(StringResources.description_empty);
                    }
                    showAlarmSetNotification(context, preferences, alarmTime, description2);
                }
            } else if (preferences.getBoolean(context.getString(StringResources.notif_show_off_key),
                    Integer.valueOf(context.getString(StringResources.notif_show_off_def)) != 0)) {
                showNoAlarmNotification(context, preferences);
            } else {
                clearNotification(context, preferences);
            }
        } else {
            clearNotification(context, preferences);
        }
        
    }
    
    /**
     * Shows either the system alarm icon or the app's own notification, with the formatted alarm
     * time and description as its text.
     */
    public static void showAlarmSetNotification(Context context, SharedPreferences preferences,
            long alarmTimeMillis, String description) {
        // Icon mode needs both a pre-Lollipop device and the system-icon preference; otherwise the
        // app's own notification is used.
        if (!VersionCheck.isLollipop() && preferences.getBoolean(context.getString(StringResources.notif_system_key), false)) {
            setAlarmIconVisible(context, preferences, true);
        } else {
            // The alarm time is formatted through DateUtils with a fixed combination of format
            // flags.
            String time = DateUtils.formatDateTime(context, alarmTimeMillis, 524305 | 524314);
            String text = time + " : " + description;
            showNotification(context, preferences, context.getString(StringResources.notification_alarm_set_contentTitle), text, DrawableRes.ic_alarm_set);
        }
    }
    
    public static void showNotSetWithHoursNotification(Context context, SharedPreferences preferences, int hours) {
        if (!VersionCheck.isLollipop() && preferences.getBoolean(context.getString(StringResources.notif_system_key), false)) {
            setAlarmIconVisible(context, preferences, false);
        } else {
            String title = context.getString(StringResources.notification_alarm_notset_24h_contentTitle);
            // The "$1" placeholder in the title is replaced by the hour count; for example, a
            // limit of 24 puts "24" in its place.
            title = title.replace("$1", "" + hours);
            String text = context.getString(StringResources.notification_alarm_notset_contentText);
            showNotification(context, preferences, title, text, DrawableRes.ic_alarm_not_set);
        }
    }
    
    public static void showNoAlarmNotification(Context context, SharedPreferences preferences) {
        if (!VersionCheck.isLollipop() && preferences.getBoolean(context.getString(StringResources.notif_system_key), false)) {
            setAlarmIconVisible(context, preferences, false);
        } else {
            // Uses the same content text as the hours notice but a different title.
            String contentText = context.getString(StringResources.notification_alarm_notset_contentText);
            showNotification(context, preferences, context.getString(StringResources.notification_alarm_notset_contentTitle),
                    contentText, DrawableRes.ic_alarm_not_set);
        }
    }
    
    /**
     * Undoes whichever mode is active: it hides the icon in icon mode, or otherwise cancels id 1,
     * the id that showNotification posts under.
     */
    public static void clearNotification(Context context, SharedPreferences preferences) {
        if (!VersionCheck.isLollipop() && preferences.getBoolean(context.getString(StringResources.notif_system_key), false)) {
            setAlarmIconVisible(context, preferences, false);
        } else {
            cancelNotification(context, 1);
        }
    }
    
    private static void showNotification(Context context, SharedPreferences preferences, String title, String text, int iconRes) {
        // called specifically for our own notif, so put my app intent
        Intent myIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Priority is stored as a string preference and parsed here, so the stored value must be
        // an integer string; "-1" is the default.
        int priority = Integer.valueOf(preferences.getString(context.getString(StringResources.notif_prior_key), "-1"));
        // The fixed id 1 makes each status notice replace the previous one rather than stack.
        postNotification(context, myIntent, title, text, iconRes, 1, priority);
    }
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void showNotificationForClass(Context context, Class clazz, String title, String text, int iconRes, int notifId, Bundle intentData) {
        Intent intent = new Intent(context, clazz);
        if (intentData != null)
            intent.putExtras(intentData);
        int priority = Notification.PRIORITY_DEFAULT;
        postNotification(context, intent, title, text, iconRes, notifId, priority);
    }
    
    public static void postNotification(Context context, Intent intent, String title, String text, int iconRes, int notifId, int priority) {
        try {
            // A missing launch intent is replaced with an empty Intent, so a PendingIntent can
            // still be built and the notification still shows.
            if (intent == null) {
                Logger.log("notification intent==null");
                intent = new Intent();
            } else {
                // NEW_TASK is required because the activity is started from a non-activity
                // context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            
            // Request code 0 with FLAG_UPDATE_CURRENT means an existing matching PendingIntent
            // gets its extras replaced instead of a new one being made.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = buildNotification(context, contentIntent, title, text, priority, iconRes);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notifId, notification);
        } catch (Exception e) {
            // Every failure is logged and swallowed, so callers never see an exception from
            // posting.
            Logger.logExceptionWithDetails(e, "Can't show notification!");
        }
    }
    
    /**
     * Builds an ongoing notification, which the user cannot swipe away; the flags parameter is
     * applied as the priority.
     */
    public static Notification buildNotification(Context context, PendingIntent intent, String title, String text, int flags, int iconResId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setOngoing(true)
                .setContentIntent(intent)
                .setContentText(text)
                .setContentTitle(title)
                .setPriority(flags)
                .setSmallIcon(iconResId);
        return builder.build();
    }
    
    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
    }
    
    // intent based methods:
    
    public static void setAlarmIconVisible(Context context, SharedPreferences preferences, boolean visible) {
        // Records the icon state under "showIcon" and broadcasts ALARM_CHANGED, with alarmSet set
        // to the same value.
        Logger.log((visible ? "show" : "hide") + " alarm icon");
        // commit writes synchronously, so the stored value is in place before the broadcast is
        // sent.
        preferences.edit().putBoolean("showIcon", visible).commit();
        
        Intent messageIntent = new Intent("android.intent.action.ALARM_CHANGED");
        // This extra marks the broadcast as coming from this helper.
        messageIntent.putExtra("myAlarmIconBroadcast", true);
        messageIntent.putExtra("alarmSet", visible);
        context.sendBroadcast(messageIntent);
    }
    
    // channels:
    
    public static void createNotificationChannels(Context context) {
        // Notification channels exist only from API 26, so on older versions this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            createAlarmsChannel(context, manager);
            createErrorsChannel(context, manager);
        }
    }

    private static void createAlarmsChannel(Context context, NotificationManager manager) {
        // Both channels use fixed ids, and their visible names come from string resources.
        String channelId = "channel_alarms";
        String channelName = context.getString(StringResources.app_name);
        String description = null;
        createChannel(manager, channelId, channelName, description);
    }

    private static void createErrorsChannel(Context context, NotificationManager manager) {
        String channelId = "channel_errors";
        String channelName = context.getString(StringResources.log_sender_note_tickertext);
        String description = null;
        createChannel(manager, channelId, channelName, description);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void createChannel(NotificationManager manager, String channelId, String channelName, String description) {
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // Creating a channel whose id already exists does not duplicate it, so this may run on
        // every start.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        if (description != null) {
            channel.setDescription(description);
        }
        manager.createNotificationChannel(channel);
    }
}
