/*
 * Serves a Realtime Database REST answer from a local HTTP server and points every database
 * instance at it through FirebaseDatabase.URL_PROPERTY. The activity's startup lookup of the site
 * address therefore reads the JSON the test put in site. Each test launches, waits for the result
 * toast, then checks the toast text, any dialog and the saved URL preference.
 */
package ltd.moracon.vavada

import android.content.Context
import com.google.firebase.database.FirebaseDatabase
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress

/** The site address from a Realtime Database REST endpoint served on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class ServerAddressTest {
    /**
     * Port 0 picks a free port; the real one is read from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * The JSON null a REST read returns for a missing node, so by default the node is absent.
     */
    private var site = "null"

    @Before
    fun serve() {
        server.createContext("/Data/site.json") { exchange ->
            val body = site.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // Must be set before launch, since getInstance reads it when the activity asks for the
        // database.
        System.setProperty(FirebaseDatabase.URL_PROPERTY, "http://127.0.0.1:${server.address.port}")
    }

    @After
    fun stop() {
        server.stop(0)
        System.clearProperty(FirebaseDatabase.URL_PROPERTY)
    }

    private fun launch(toasts: Int): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screen.awaitToasts(toasts)
        return activity
    }

    @Test
    fun addressFromDatabaseIsSavedAndAsksForRestartOnlyWhenItDiffers() {
        site = """{"url":"https://new-server.example"}"""
        launch(1)
        assertEquals("Сервер определен", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Обновление установлено, пожалуйста перезапустите приложение!"), Screen.dialogs())
        val settings = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
        assertEquals("https://new-server.example", settings.getString("URL", null))

        // The toast count carries over, so this waits for the second toast. The same address is
        // served again and now matches the saved one, so it is loaded and no new dialog appears.
        val second = launch(2)
        assertEquals("https://new-server.example", shadowOf(second.binding.myWebView).lastLoadedUrl)
        assertEquals(1, Screen.dialogs().size)
    }

    @Test
    fun missingNodeToastsServerNotFound() {
        launch(1)
        assertEquals("Сервер не определен", ShadowToast.getTextOfLatestToast())
        assertTrue(Screen.dialogs().isEmpty())
    }

    @Test
    fun unreachableDatabaseToastsFailure() {
        // With the server gone the GET fails, so the read task fails.
        server.stop(0)
        launch(1)
        assertEquals("Failed get server data", ShadowToast.getTextOfLatestToast())
    }
}
