/*
 * Builds MainActivity under Robolectric and checks what it shows and does: the first page load,
 * the offline screen and connectivity snackbars, the notification-permission dialog, how link
 * schemes are routed, the offline error page, back navigation and cookie flushing. Connectivity is
 * switched through the shadow ConnectivityManager, and results are read back from shadows: loaded
 * URLs, started intents, toasts and dialogs. Work posted to the main looper by clicks or callbacks
 * has to run through idle() before its effects can be asserted.
 */
package ltd.moracon.vavada

import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.RoboCookieManager
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCookieManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val connectivity = app.getSystemService(ConnectivityManager::class.java)
    /**
     * Captured while the default network is still up, so online(true) can restore this exact
     * object after online(false) has cleared it.
     */
    private val network = connectivity.activeNetworkInfo

    private fun launch(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Offline means no active network info at all, not a disconnected one.
     */
    private fun online(on: Boolean) = shadowOf(connectivity).setActiveNetworkInfo(if (on) network else null)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * nextStartedActivity removes the intent it returns, so each call sees only activities started
     * since the previous call, and null when none were.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    @Test
    fun firstLaunchLoadsBuiltInAddressFullScreenWithJavaScript() {
        val activity = launch()
        val web = activity.binding.myWebView
        assertEquals("https://app-server.example", shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled && web.settings.domStorageEnabled)
        // Infix and binds tighter than !=, so this checks that the fullscreen bit is set.
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0)
    }

    @Test
    fun offlineLaunchShowsNoInternetScreenAndReconnectRestarts() {
        online(false)
        val activity = launch()
        assertEquals(View.GONE, activity.binding.myWebView.visibility)
        assertEquals(View.VISIBLE, activity.binding.constraintNoInternet.visibility)
        // Exactly one snackbar is on screen, the no-connection one.
        assertEquals(listOf("НЕТ ИНТЕРНЕТ СОЕДИНЕНИЯ"), Screen.snackbars(activity))
        activity.binding.btnReconnect.performClick()
        // Reconnect restarts the app by finishing this activity and starting a new MainActivity,
        // not by reloading in place.
        assertTrue(activity.isFinishing)
        assertEquals(MainActivity::class.java.name, started()?.component?.className)
    }

    @Test
    fun lostThenRegainedConnectionShowsRedThenGreenSnackbarUntilDestroyed() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // single() fails if the activity registered no network callback or more than one.
        val callback = shadowOf(connectivity).networkCallbacks.single()
        // Cleared before the callback fires, so the shadow already reports no network when the
        // callback runs.
        online(false)
        callback.onLost(ShadowNetwork.newInstance(1))
        // The snackbar only appears after the looper has run the posted work.
        idle()
        assertEquals("НЕТ ИНТЕРНЕТ СОЕДИНЕНИЯ", Screen.snackbars(activity).last())
        online(true)
        callback.onAvailable(ShadowNetwork.newInstance(1))
        idle()
        assertEquals("СОЕДИНЕНИЕ ВОССТАНОВЛЕНО", Screen.snackbars(activity).last())
        controller.destroy()
        // Destroying the activity has to unregister its callback, or the list would still hold it.
        assertTrue(shadowOf(connectivity).networkCallbacks.isEmpty())
    }

    @Test
    fun connectionFlagRules() {
        val activity = launch()
        assertTrue(Screen.snackbars(activity).isEmpty())
        // The asserts fix the contract: the method returns 0 while online and 1 while offline for
        // either argument, and when online with argument 0 it shows no snackbar.
        assertEquals(0, activity.myCheckIsInternetOnline(0))
        assertTrue(Screen.snackbars(activity).isEmpty())
        assertEquals(0, activity.myCheckIsInternetOnline(1))
        online(false)
        assertEquals(1, activity.myCheckIsInternetOnline(0))
        assertEquals(1, activity.myCheckIsInternetOnline(1))
    }

    private fun permissionDialog(): AlertDialog {
        // Notifications are disabled before launch, so the permission dialog is shown during
        // setup.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        launch()
        // The cast throws if the latest dialog is not an androidx AlertDialog.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun disabledNotificationsAskAndAllowOpensTheAppsNotificationSettings() {
        permissionDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets any work the click posted run before the started intent is read.
        idle()
        val settings = started()!!
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        // The settings screen opens for this app's own package.
        assertEquals(app.packageName, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun refusingOrCancellingTheNotificationDialogToasts() {
        permissionDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(ShadowToast.showedToast("УВЕДОМЛЕНИЯ ОТКЛЮЧЕНЫ"))
        // Reset so the next assertion proves that cancelling toasts on its own, instead of
        // matching the toast left over from the first dialog.
        ShadowToast.reset()
        permissionDialog().cancel()
        idle()
        assertTrue(ShadowToast.showedToast("УВЕДОМЛЕНИЯ ОТКЛЮЧЕНЫ"))
        // Neither refusing nor cancelling opened any activity.
        assertNull(started())
    }

    @Test
    fun linksOpenDialerMailAndTelegramOthersLoadInThePage() {
        val web = launch().binding.myWebView
        val client = shadowOf(web).webViewClient
        // Returning true keeps the WebView from loading tel: itself. A dial intent with the same
        // URI is started, not a call.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:+100"))
        assertEquals(Intent(Intent.ACTION_DIAL, Uri.parse("tel:+100")).toUri(0), started()?.toUri(0))
        client.shouldOverrideUrlLoading(web, "mailto:a@b.example")
        assertEquals(Intent.ACTION_VIEW, started()?.action)
        client.shouldOverrideUrlLoading(web, "tg://resolve?domain=app")
        assertEquals(Uri.parse("tg://resolve?domain=app"), started()?.data)
        // An http(s) link is loaded into the same WebView and starts no activity.
        client.shouldOverrideUrlLoading(web, "https://app-server.example/page")
        assertEquals("https://app-server.example/page", shadowOf(web).lastLoadedUrl)
        assertNull(started())
    }

    @Test
    fun linkSchemeRules() {
        val web = launch().binding.myWebView
        val client = shadowOf(web).webViewClient
        // A tel: that appears only inside the query of a web address starts nothing.
        client.shouldOverrideUrlLoading(web, "https://app-server.example/?call=tel:100")
        assertNull(started())
        // The asserts pin that a web address merely containing mailto: or tg: is handed to a view
        // intent, unlike tel:.
        client.shouldOverrideUrlLoading(web, "https://app-server.example/?to=mailto:a@b.example")
        assertEquals(Intent.ACTION_VIEW, started()?.action)
        client.shouldOverrideUrlLoading(web, "https://app-server.example/?chat=tg:app")
        assertEquals(Intent.ACTION_VIEW, started()?.action)
        // From here startActivity throws when nothing resolves the intent. The test passes only if
        // link handling lets no such exception escape.
        shadowOf(app).checkActivities(true) // no app on the device handles them
        listOf("tel:+100", "mailto:a@b.example", "tg://resolve?domain=app").forEach { client.shouldOverrideUrlLoading(web, it) }
    }

    @Test
    fun pageStartedOfflineShowsBundledErrorPageAndFinishedPageHidesProgress() {
        val activity = launch()
        val web = activity.binding.myWebView
        val client = shadowOf(web).webViewClient
        online(false)
        client.onPageStarted(web, "https://app-server.example", null)
        // Offline at page start, the requested page is replaced by the bundled error asset.
        assertEquals("file:///android_asset/error.html", shadowOf(web).lastLoadedUrl)
        idle()
        shadowOf(web).performSuccessfulPageLoadClientCallbacks() // from here each load starts its page, as on a device
        // Starting the error page itself while still offline must not load it again, because each
        // load starts a page and that would loop.
        client.onPageStarted(web, "file:///android_asset/error.html", null)
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle) // the error page is not loaded again
        // open() throws if error.html is not among the app's assets.
        activity.assets.open("error.html").close()
        client.onPageFinished(web, "file:///android_asset/error.html")
        assertEquals(View.GONE, activity.binding.myProgressBar.visibility)
    }

    @Test
    fun backStepsOver404ThenTwoPressesWithinTwoSecondsExit() {
        val activity = launch()
        val web = shadowOf(activity.binding.myWebView)
        listOf("https://app-server.example/a", "https://app-server.example/b", "file:///android_asset/404.html")
            .forEach { web.pushEntryToHistory(it) }
        // With the 404 page current, one press lands on a, two entries back, so b is skipped as
        // well.
        activity.onBackPressed()
        assertEquals("https://app-server.example/a", activity.binding.myWebView.url)
        activity.onBackPressed()
        // Once no history is left, the first press only shows the exit toast.
        assertEquals("Нажмите еще раз для выхода", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // A second press inside the window finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    @Config(instrumentedPackages = ["ltd.moracon.vavada"]) // its System.currentTimeMillis follows the shadow clock
    fun backWindowIsTwoSecondsFromTheLastPress() {
        ShadowSystemClock.advanceBy(Duration.ofDays(1)) // a wall clock well past its start, as on a device
        val activity = launch()
        activity.onBackPressed()
        // 2.5 s after the first press is outside the window, so this press only starts a new one.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500))
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        // 1.5 s after the second press, though 4 s after the first: the window is measured from
        // the latest press.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500))
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pauseFlushesCookies() {
        var flushes = 0
        // Swaps the singleton the cookie shadow hands out for one that counts flushes; this has to
        // happen before pause runs.
        ReflectionHelpers.setStaticField(ShadowCookieManager::class.java, "cookieManager",
            object : RoboCookieManager() { override fun flush() { flushes++ } })
        Robolectric.buildActivity(MainActivity::class.java).setup().pause()
        // One flush in total across create, start, resume and pause, so setup itself does not
        // flush.
        assertEquals(1, flushes)
    }
}
