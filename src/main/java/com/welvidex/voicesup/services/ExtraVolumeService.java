/*
 * Runs a foreground service that raises playback loudness with a LoudnessEnhancer. onCreate builds
 * the effect from the saved knob position, creates a silent notification channel and goes
 * foreground. After that, CHANGE_BOOST broadcasts from this app update the gain and refresh the
 * same notification, id 100. Binding takes a partial wake lock for up to ten minutes, and
 * unbinding releases it. onDestroy disables and releases the effect, drops the receiver and
 * removes the notification.
 */
package com.welvidex.voicesup.services;

import a.h.b.j;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.content.ContextCompat;

import common.util.storage.prefs.PrefsHolder;

import com.welvidex.voicesup.MainActivity;
import com.welvidex.voicesup.R;

public class ExtraVolumeService extends Service {

    public AudioManager audioManager;
    public volatile LoudnessEnhancer loudnessEnhancer;
    public PowerManager.WakeLock wakeLock;
    /**
     * Holds a fraction read from broadcasts, so 0.25 means 25 percent. onCreate uses a local
     * variable of the same name and never sets this field, so it stays 0 until the first
     * broadcast.
     */
    public float boostPercent;
    /**
     * Upper bound for setTargetGain, which takes millibels, so 7000 is 70 dB.
     */
    public int maxTargetGain = 7000;

    public BroadcastReceiver boostReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without extras the previous value is kept, so the gain and notification are
            // reapplied unchanged.
            if (intent.getExtras() != null) {
                boostPercent = intent.getExtras().getFloat("boostPercent");
            }
            try {
            // The effect is null when creation failed or before Lollipop. An unsupported-operation
            // error is ignored so that the notification still updates.
            if (loudnessEnhancer != null) {
                // For example, 0.25 times 7000 gives a target gain of 1750 millibels.
                loudnessEnhancer.setTargetGain((int) (maxTargetGain * boostPercent));
            }
            } catch (UnsupportedOperationException e) {

            }

            // update notification
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Uses the same id as startForeground, so this replaces the foreground notification;
            // 0.25 becomes 25 and the title then reads 125%.
            notificationManager.notify(100, buildNotification((int)(boostPercent * 100)));
        }
    };

    public Notification buildNotification(int boostPercentage) {
        // start app
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT with request code 0
        // updates any pending intent that already exists.
        PendingIntent pendIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The channel id must match the channel created in onCreate, or the notification is not
        // shown on Android 8 and later.
        j builder = new j(getApplicationContext(),
                "com.welvidex.volumesup.services.ExtraVolumeServiceChannel");

        builder.c(2, true);
        // The title shows 100 plus the given percentage, so 0 gives 100%.
        builder.b("音量增强比例 - " + (100 + boostPercentage) + "%");
        builder.d = "超级扩音器";
        builder.o.vibrate = null;
        builder.o.icon = R.drawable.ic_boost;
        builder.g = -2;
        builder.k_2 = "service";
        builder.f = pendIntent;

        return builder.a();
    }

    @Override
    public void onCreate() {
        int SDK_INT = Build.VERSION.SDK_INT;
        super.onCreate();

        // initial boost taken from the saved knob position
        SharedPreferences cachedSharedPreferences = PrefsHolder.getInstance(this).prefs;
        // Missing prefs or a missing key give a knob value of 0, and so no boost.
        int x = cachedSharedPreferences != null ? cachedSharedPreferences.getInt("knob_value", 0) : 0;
        // A knob value of 269 gives 100; the gain below becomes 100 / 100 * 7000 = 7000, and the
        // notification reads 200%.
        float boostPercent = x / 2.69f;
        try {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // Session 0 attaches the effect to the global output mix; if that throws, a
                    // newly generated session is used instead.
                    loudnessEnhancer = new LoudnessEnhancer(0);
                } catch (RuntimeException ex) {
                    // If this also throws, the outer catch leaves the effect null and the service
                    // runs without a boost.
                    loudnessEnhancer = new LoudnessEnhancer(audioManager.generateAudioSessionId());
                }

                loudnessEnhancer.setEnabled(true);
                loudnessEnhancer.setTargetGain((int) (boostPercent / 100 * maxTargetGain));
            }
        } catch (RuntimeException e) {
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel's settings cannot change once it is created, so it is deleted and
            // recreated with no importance, sound, vibration, lights or badge.
            notificationManager.deleteNotificationChannel("com.welvidex.volumesup.services.ExtraVolumeServiceChannel");
            NotificationChannel channel = new NotificationChannel("com.welvidex.volumesup.services.ExtraVolumeServiceChannel", "voicesup", NotificationManager.IMPORTANCE_NONE);
            channel.enableLights(false);
            channel.setVibrationPattern(new long[]{0});
            channel.enableVibration(false);
            channel.setShowBadge(false);
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationManager notificationManager1 = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // delete before recreating
        notificationManager1.cancel(100);
        // start foreground service
        startForeground(100, buildNotification((int) (boostPercent)));


        // register receiver for this app's broadcasts only
        ContextCompat.registerReceiver(this, boostReceiver, new IntentFilter("CHANGE_BOOST"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public IBinder onBind(Intent intent) {
        PowerManager powerMgr = ((PowerManager) getSystemService(POWER_SERVICE));
        wakeLock = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "voicesup:ExtraVolumeService");
        // A just-created lock is not held, so each bind acquires it; the ten-minute timeout
        // releases it even if onUnbind never runs.
        if (wakeLock.isHeld())
            return null;
        else
            wakeLock.acquire(10 * 60 * 1000L /*10 min*/);

        // Returns null in both branches, so no binder is handed to clients.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disabling before release stops the effect on the output, and setting the field to null
        // makes later broadcasts skip the gain update.
        if (loudnessEnhancer != null) {
            loudnessEnhancer.setEnabled(false);
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }

        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(boostReceiver);

        // delete notification when closed
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(100);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Releasing a lock that is not held throws, hence the isHeld check; the null check covers
        // an unbind with no earlier onBind.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();

        return super.onUnbind(intent);
    }
}
