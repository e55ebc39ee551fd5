/*
 * Receives Firebase Cloud Messaging pushes, rebroadcasts their data payload inside the app and,
 * when a push carries a notification part, shows it and vibrates. handleIntent gates all delivery
 * on the "settings" preference, so onMessageReceived runs only while that flag is true, which is
 * the default when it is unset. onMessageReceived stores the built notification and manager in the
 * two fields, then push() reads them, so push must follow that assignment.
 */
package ltd.moracon.vavada.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Vibrator
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import ltd.moracon.vavada.MainActivity
import ltd.moracon.vavada.R

class PushService : FirebaseMessagingService() {

    companion object {
        /**
         * Action of the in-app broadcast sent for every received message; receivers filter on it.
         */
        const val INTENT_FILTER = "PUSH_EVENT"
        const val KEY_ACTION = "action"
        const val KEY_MESSAGE = "message"
        const val ACTION_SHOW_MESSAGE = "show_message"
    }

    /**
     * Set by onMessageReceived and read by push; while it is null, push posts nothing but still
     * vibrates.
     */
    var notification: Notification? = null
    var notificationManagerCompat: NotificationManagerCompat? = null

    override fun handleIntent(intent: Intent?) {
        // Incoming pushes are only handled while enabled in the settings
        val sharedPreferences = this.getSharedPreferences("settings", Context.MODE_PRIVATE)
        val pushEnabled = sharedPreferences.getBoolean("BOOLEAN_KEY1", true)
        if (pushEnabled) {
            super.handleIntent(intent)
        }
    }

    override fun onNewToken(newToken: String) {
        super.onNewToken(newToken)

    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // setPackage limits delivery to receivers in this app. Each data pair becomes a String
        // extra, e.g. {"action":"show_message"} arrives as extra "action" with value
        // "show_message".
        val intent = Intent(INTENT_FILTER).setPackage(packageName)

        for (entry in remoteMessage.data.entries) {
            intent.putExtra(entry.key, entry.value)
        }

        // Sent for data-only messages too, before the notification part is checked.
        sendBroadcast(intent)

        val msgNotification = remoteMessage.notification

        if (msgNotification != null) {

            // Channels exist only from Android 8.0; creating "myCh" again on later messages keeps
            // the existing channel's importance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    "myCh",
                    "miscellaneous",
                    NotificationManager.IMPORTANCE_DEFAULT
                )

                val manager = getSystemService(NotificationManager::class.java)

                channel.enableLights(true)
                channel.lightColor = Color.RED
                channel.enableVibration(true)

                manager.createNotificationChannel(channel)
            }

            val intentOwn = Intent(this, MainActivity::class.java)

            for (entry in remoteMessage.data.entries) {
                intentOwn.putExtra(entry.key, entry.value)
            }

            // The fixed request code 1 with FLAG_UPDATE_CURRENT makes each push overwrite the
            // extras of the same PendingIntent, so a tap opens MainActivity with the latest
            // message's data.
            val pendingIntent = PendingIntent.getActivity(
                this,
                1,
                intentOwn,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

            val builder = NotificationCompat.Builder(this, "myCh").apply {
                setSmallIcon(R.mipmap.ic_launcher)
                setContentTitle(msgNotification.title)
                setWhen(System.currentTimeMillis())
                setContentIntent(pendingIntent)
                setContentText(msgNotification.body)
                setPriority(NotificationCompat.PRIORITY_HIGH)
                setColorized(true)
                setAutoCancel(true)
            }

            notification = builder.build()
            notificationManagerCompat = NotificationManagerCompat.from(this)

            val sharedPreferences = this.getSharedPreferences("settings", Context.MODE_PRIVATE)
            val pushEnabled = sharedPreferences.getBoolean("BOOLEAN_KEY1", true)
            if (pushEnabled) push()

        }
    }

    private fun push() {
        notification?.let {
            // The fixed id 1 replaces any notification this service posted before.
            notificationManagerCompat?.notify(1, it)

        }
        val v = getSystemService(VIBRATOR_SERVICE) as Vibrator

        // Durations in milliseconds alternate off and on, starting with 0 ms off and then 500 ms
        // on; the -1 below plays the pattern once without repeating.
        val waveform = longArrayOf(
            0, 500, 100 + 10, 500,
            100 + 10, 450, 100 + 10, 200,
            100 + 10, 170, 30 + 10, 450,
            100 + 10, 200, 100 + 10, 170, 30 + 10, 500
        )
        v.vibrate(waveform, -1)
    }
}
