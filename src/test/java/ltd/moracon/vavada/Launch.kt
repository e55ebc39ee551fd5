/*
 * Resolves the package's launcher intent to its activity class, builds that activity with the same
 * intent, and drives the main looper until the expected number of toasts has appeared. It then
 * prints the page the WebView loaded, whether the offline screen is visible, the latest toast, the
 * snackbars, and only the dialogs opened during this start.
 */
package ltd.moracon.vavada

import android.app.Activity
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Starts the app twice as Android does, through its launcher intent, and prints what the screen
 * shows. Not part of the default test run: see the README.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Both passes share one application, so the second start sees whatever state the first
        // left behind, such as saved preferences.
        for (start in 1..2) {
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(intent.component!!.className) as Class<out Activity>
            // Counted before building because the shadow keeps every dialog shown during the test;
            // dropping this many later leaves only the new ones.
            val dialogsBefore = Screen.dialogs().size
            // setup() runs create, start and resume; the cast throws unless the launcher activity
            // is MainActivity.
            val activity = Robolectric.buildActivity(activityClass, intent).setup().get() as MainActivity
            // The toast count is never reset between passes, so start n waits for n toasts in
            // total. It gives up after 1000 tries 10 ms apart and prints whatever is there.
            Screen.awaitToasts(start)
            println("--- start $start")
            println("WebView loaded: " + shadowOf(activity.binding.myWebView).lastLoadedUrl)
            println("No-internet screen: " + (activity.binding.constraintNoInternet.visibility == View.VISIBLE))
            println("Toast: " + ShadowToast.getTextOfLatestToast())
            Screen.snackbars(activity).forEach { println("Snackbar: $it") }
            Screen.dialogs().drop(dialogsBefore).forEach { println("Dialog: $it") }
        }
    }
}
