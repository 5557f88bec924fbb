/*
 * Runs ActivitySplash against an AppIndexService on the loopback address and passes its URL
 * through the "service.url" system property. redirect waits with nextStarted for the activity that
 * the splash starts from another thread, checks that it is MainActivity and that the splash
 * finishes, and returns the "url" extra. One test checks the JSON the splash posts; the other
 * checks that every failed lookup still opens MainActivity, with an empty url.
 */
package com.dratevik.shell

import com.dratevik.shell.activity.ActivitySplash
import com.dratevik.shell.activity.MainActivity
import com.dratevik.shell.service.AppIndexService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The splash asks the service which page to open. */
@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private val app = RuntimeEnvironment.getApplication()
    private val home = "https://home.example/dratevik/index"

    /** Runs the splash against [serviceUrl] and gives the url that it opened MainActivity with. */
    private fun redirect(serviceUrl: String): String {
        // The property is set before the splash is built, so the splash reads this service.
        System.setProperty("service.url", serviceUrl)
        val splash = Robolectric.buildActivity(ActivitySplash::class.java).setup().get()
        val intent = nextStarted(splash)
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        assertTrue(splash.isFinishing)
        return intent.getStringExtra("url")!!
    }

    @Test
    fun opensTheUrlThatTheServiceGives() {
        writeChannel("web")
        AppIndexService(mapOf(app.packageName to home)).use { service ->
            assertEquals(home, redirect(service.url))
            // single() also checks that the splash posted exactly one request.
            val sent = JSONObject(service.received.single())
            assertEquals("web", sent.getString("app_channel"))
            assertEquals("1.0", sent.getString("version"))
            assertEquals(app.packageName, sent.getString("packageName"))
        }
    }

    @Test
    fun opensAnEmptyPageOnAnotherCodeBadJsonOrNoService() {
        // The service knows only another package, so it answers with code 404, and the splash
        // opens "".
        AppIndexService(mapOf("other.app" to home)).use { service ->
            assertEquals("", redirect(service.url))
            // An unknown path reaches no context on the server, so the answer carries no expected
            // JSON.
            assertEquals("", redirect(service.url.replace(AppIndexService.PATH, "/no/such/page")))
        }
        // After close, nothing listens on the port, so the request itself fails and the splash
        // still opens "".
        val closed = AppIndexService(emptyMap())
        closed.close()
        assertEquals("", redirect(closed.url))
    }
}
