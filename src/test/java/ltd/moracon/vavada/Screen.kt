package ltd.moracon.vavada

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** What the app's screen shows under Robolectric, for the tests and for Launch. */
object Screen {

    /** Runs the main looper until [count] toasts have been shown, as when the database has answered. */
    fun awaitToasts(count: Int) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowToast.shownToastCount() >= count) return
            Thread.sleep(10)
        }
    }

    fun snackbars(activity: Activity): List<String> =
        texts(activity.window.decorView).filter { it.id == com.google.android.material.R.id.snackbar_text }
            .map { it.text.toString() }

    fun dialogs(): List<String> = ShadowDialog.getShownDialogs()
        .mapNotNull { it.findViewById<TextView>(android.R.id.message)?.text?.toString() }

    private fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
