/*
 * Checks how MainActivity gets a messaging token and writes it as a push_token cookie for the
 * address it loads. Without custom shadows, Play services count as absent: the token field holds a
 * fixed message and no cookie is set. With them, availability reports success and getToken returns
 * TokenServer.answer, so each test chooses a token or a failure before launch. FirebaseMessaging
 * also needs the default Firebase app, which startProviders brings up before the activity is
 * built.
 */
package ltd.moracon.vavada

import android.content.ContentProvider
import android.content.Context
import android.content.pm.PackageManager
import android.webkit.CookieManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.IOException

/** The push token cookie. */
@RunWith(RobolectricTestRunner::class)
class PushTokenTest {

    /** Google Play services, which these machines lack, answering that it is there. */
    @Implements(GoogleApiAvailability::class)
    class PlayServicesPresent {
        @Implementation
        fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
    }

    /** The Firebase servers answering a token request. */
    @Implements(FirebaseMessaging::class)
    class TokenServer {
        /**
         * Static, so a test can set the answer before the activity asks. It is lateinit, so a
         * shadowed test that forgets to set it throws on first read.
         */
        companion object { lateinit var answer: Task<String> }

        @Implementation
        fun getToken(): Task<String> = answer
    }

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun withoutPlayServicesNoTokenIsAskedAndNoCookieSet() {
        // Without Play services the field holds this fixed text instead of a token.
        assertEquals("Not support GMS or HMS", launch().tokenForFirebase)
        assertNull(CookieManager.getInstance().getCookie("https://app-server.example"))
    }

    @Test
    @Config(shadows = [PlayServicesPresent::class, TokenServer::class])
    fun withPlayServicesTheTokenIsSetAsCookieOnTheLoadedAddress() {
        // Must come before launch so the default Firebase app exists when the activity asks for
        // messaging.
        startProviders()
        TokenServer.answer = Tasks.forResult("token-1")
        val activity = launch()
        assertEquals("token-1", activity.tokenForFirebase)
        // The cookie is read back for the address the activity loads, so it was set for that site.
        assertEquals("push_token=token-1", CookieManager.getInstance().getCookie("https://app-server.example"))
    }

    @Test
    @Config(shadows = [PlayServicesPresent::class, TokenServer::class])
    fun aFailedTokenRequestSetsNoCookie() {
        startProviders()
        // A failed task; the activity must leave the cookie unset.
        TokenServer.answer = Tasks.forException(IOException("SERVICE_NOT_AVAILABLE"))
        launch()
        assertNull(CookieManager.getInstance().getCookie("https://app-server.example"))
    }

    /** Robolectric starts no manifest provider: start them as a device does, FirebaseInitProvider among them. */
    private fun startProviders() {
        val app = RuntimeEnvironment.getApplication()
        // GET_PROVIDERS lists the manifest's providers, and each one is created and attached under
        // its own authority.
        for (provider in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(provider.name) as Class<ContentProvider>, provider.authority)
        }
    }
}
