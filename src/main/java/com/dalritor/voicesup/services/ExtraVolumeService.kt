/*
 * Runs a foreground service that raises output loudness with a LoudnessEnhancer and keeps an
 * ongoing notification showing the boost. onCreate reads a stored knob value, creates and enables
 * the enhancer, sets its first gain, posts notification 100 and registers a receiver for
 * "change_boost". Each such broadcast updates the shared boostPercent, the enhancer's gain and
 * that same notification. onBind and onUnbind take and drop a partial wake lock, while onDestroy
 * releases the enhancer and unregisters the receiver.
 */
package com.dalritor.voicesup.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.audiofx.AudioEffect
import android.media.audiofx.LoudnessEnhancer
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.util.Log
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.dalritor.voicesup.R
import com.dalritor.voicesup.activity.MainActivity
import com.dalritor.voicesup.utils.AppPreferences

class ExtraVolumeService : Service() {

    private var audioManager : AudioManager? = null
    @Volatile
    private var loudnessEnhancer: LoudnessEnhancer? = null
    private val CHANNEL_ID = "com.welvidex.voicesup.services.ExtraVolumeServiceChannel"
    /**
     * Fraction from the last change_boost broadcast; stays 0 until one arrives with extras.
     */
    private var boostPercent: Float = 0F
    private val TAG = "======"
    /**
     * Top gain in millibels for setTargetGain; the applied gain is this value scaled by the boost
     * fraction.
     */
    private var maxDB = 7000     //可设置最大DB
    private val changeBoost = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.extras != null) {
                // A broadcast with extras but no boostPercent key falls back to 0.8, and one with
                // no extras keeps the previous value. Example: 0.5 gives target gain 3500 and
                // notification text showing 150%.
                boostPercent = intent.extras!!.getFloat("boostPercent",0.8F)
                Log.d(TAG, "boostPercent=$boostPercent")
            }
            try{
                if(loudnessEnhancer!=null){
                    loudnessEnhancer!!.setTargetGain((maxDB * boostPercent).toInt())
                }
            }catch(e:UnsupportedOperationException){
            }
            val notificationManager =
                applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            val per = (boostPercent * 100).toInt()
            // Reuses ID 100, the foreground notification's ID, so the existing notification is
            // replaced rather than a second one posted.
            notificationManager.notify(100, buildNotificationForPercent( per))
            Log.d(TAG, "onReceive:Id=${loudnessEnhancer?.id}")
            Log.d(TAG, "onReceive:gain=${loudnessEnhancer?.targetGain}")
            Log.d(TAG, "onReceive:descriptor=${loudnessEnhancer?.descriptor}")

        }
    }

    override fun onBind(intent: Intent): IBinder? {
        val pm = getSystemService(POWER_SERVICE) as PowerManager //电源管理器
        //保持CPU运行，使APP在锁屏下继续执行
        wakeLock =
            pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "voicesup:ExtraVolumeService")
        if (wakeLock!!.isHeld)
            return null
        // The timeout ends the lock after ten minutes even if onUnbind never releases it.
        wakeLock!!.acquire(10 * 60 * 1000L /*10 minutes*/)
        return null
    }

    private var wakeLock : PowerManager.WakeLock?=null


    override fun onCreate() {
        super.onCreate()
        val sharedPrefs = AppPreferences.getInstance(this@ExtraVolumeService)!!

        // Example: a stored knob_value of 269 gives percent 100, target gain 7000 and a
        // notification showing 200%; a value of 0 gives no gain and 100%.
        val percent = (sharedPrefs.getInt("knob_value")/2.69F)
        try{
            audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
            try{
                // Session 0 attaches the effect to the global output mix; if that constructor
                // throws, a new session ID from AudioManager is used instead.
                loudnessEnhancer = LoudnessEnhancer(0)
            }catch(e: RuntimeException){
                loudnessEnhancer = LoudnessEnhancer(audioManager!!.generateAudioSessionId())
            }
            loudnessEnhancer!!.enabled = true

            loudnessEnhancer!!.setControlStatusListener(OnControlStatusListener())
            loudnessEnhancer!!.setTargetGain((percent / 100F * maxDB).toInt())
            Log.d(TAG, "onCreate: enabled=${loudnessEnhancer!!.enabled}")

        }catch (e:RuntimeException){
        }

        // The channel has to exist before startForeground posts on API 26 and later.
        createNotificationChannel()

        val notificationManager =
            applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Notification ID cannot be 0.
        notificationManager.cancel(100)
        // Puts the service in the foreground under ID 100; percent is truncated to an Int for the
        // text.
        startForeground(100, buildNotificationForPercent(percent.toInt()))

        // RECEIVER_NOT_EXPORTED limits change_boost to broadcasts sent from this app.
        ContextCompat.registerReceiver(
            this,
            changeBoost,
            IntentFilter("change_boost"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        loudnessEnhancer?.let {
            it.release()
            loudnessEnhancer = null
        }
        // Pairs with the registration in onCreate.
        unregisterReceiver(changeBoost)
        val notificationManager = applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(100)
    }

    override fun onTaskRemoved(intent: Intent) {
        super.onTaskRemoved(intent)
    }

    override fun onUnbind(intent: Intent): Boolean{
        wakeLock?.run {
            if(isHeld){
                release()
            }
        }
        return super.onUnbind(intent)
    }

    inner class OnControlStatusListener : AudioEffect.OnControlStatusChangeListener {
        override fun onControlStatusChange(
            effect: AudioEffect,
            controlGranted: Boolean
        ) {
            // Called with controlGranted false when another holder takes control of the effect;
            // only then is a long toast shown.
            if (!controlGranted)
                Toast.makeText(this@ExtraVolumeService,"声音增强引擎已被占用!",Toast.LENGTH_LONG).show()
        }
    }
    fun buildNotificationForPercent(boostPercent:Int): Notification {
        val notificationIntent = Intent(this, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(
            this,
            0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT
        )

        return NotificationCompat.Builder(applicationContext,CHANNEL_ID)
            .setOngoing(true)
            .setContentText(resources.getString(R.string.volume_booster_scale) + " - " + (boostPercent+100) + "%")
            .setContentTitle(resources.getString(R.string.app_name))
            .setVibrate(null)
            .setSmallIcon(R.drawable.ic_boost)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setContentIntent(pendingIntent)
            .build()
    }

    //创建通知渠道
    private fun createNotificationChannel() {
        val notifyManager : NotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26; older versions ignore the CHANNEL_ID passed to the
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifyManager.deleteNotificationChannel(CHANNEL_ID)
            // IMPORTANCE_NONE plus disabled lights, vibration, sound and badge keeps this channel
            // silent.
            val notifyChannel = NotificationChannel(CHANNEL_ID, "voicesup", NotificationManager.IMPORTANCE_NONE).apply {
                enableLights(false)
                vibrationPattern = longArrayOf(0L)
                enableVibration(false)
                setShowBadge(false)
                setSound(null, null)
                lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            }
            notifyManager.createNotificationChannel(notifyChannel)
        }
    }
}
