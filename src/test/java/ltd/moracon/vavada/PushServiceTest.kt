/*
 * Feeds raw received-message intents to whichever service the manifest registers for the messaging
 * event, then checks the outcome. A message that is delivered is re-broadcast with its data. A
 * notification payload is also posted on channel myCh, opens MainActivity with the same data and
 * vibrates. The gcm.n.* extras are the keys the messaging library reads as a notification, and
 * plain keys such as page travel as data. A false push flag in the settings preferences drops the
 * message entirely.
 */
package ltd.moracon.vavada

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import ltd.moracon.vavada.push.PushService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A message delivered, as the host delivers it, to the service that the manifest names for MESSAGING_EVENT. */
@RunWith(RobolectricTestRunner::class)
class PushServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = app.getSystemService(NotificationManager::class.java)

    private fun deliver(vararg extras: Pair<String, String>) {
        val event = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        // single() fails unless exactly one service in the package answers the event; the class is
        // taken from the manifest, not named here.
        val name = app.packageManager.queryIntentServices(event, 0).single().serviceInfo.name
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(name) as Class<PushService>).create().get()
        val message = Bundle().apply { extras.forEach { putString(it.first, it.second) } }
        // handleIntent is the messaging library's entry point for a received message, so the
        // service's callbacks run as they would on a device.
        service.handleIntent(Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(message))
    }

    /**
     * Only broadcasts with the service's own action are counted, so unrelated broadcasts are
     * ignored.
     */
    private fun pushEvents() = shadowOf(app).broadcastIntents.filter { it.action == PushService.INTENT_FILTER }

    @Test
    fun notificationMessageIsBroadcastPostedAndVibrates() {
        deliver("gcm.n.e" to "1", "gcm.n.title" to "Title", "gcm.n.body" to "Body", "page" to "news")
        val event = pushEvents().single()
        assertEquals("news", event.getStringExtra("page"))
        // The broadcast is limited to this package.
        assertEquals(app.packageName, event.`package`)
        assertTrue(notifications.getNotificationChannel("myCh") != null)
        // The notification is posted with id 1.
        val notification = shadowOf(notifications).getNotification(1)
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Body", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(R.mipmap.ic_launcher, notification.smallIcon.resId)
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component?.className)
        assertEquals("news", opens.getStringExtra("page"))
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        // In a vibration pattern, index 0 is the initial delay and index 1 the first vibrate span.
        // A repeat of -1 means it plays once.
        assertEquals(500L, vibrator.pattern[1])
        assertEquals(-1, vibrator.repeat)
    }

    @Test
    fun switchedOffPushIsDropped() {
        // commit() writes synchronously before delivery. An absent flag counts as on, as the first
        // test shows.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("BOOLEAN_KEY1", false).commit()
        deliver("gcm.n.e" to "1", "gcm.n.title" to "Title", "page" to "news")
        assertTrue(pushEvents().isEmpty())
        assertNull(shadowOf(notifications).getNotification(1))
    }

    @Test
    fun dataOnlyMessageIsBroadcastWithoutNotification() {
        // Without gcm.n.e the message is data only: it is still broadcast but posts no
        // notification.
        deliver("page" to "news")
        assertEquals("news", pushEvents().single().getStringExtra("page"))
        assertNull(shadowOf(notifications).getNotification(1))
    }
}
