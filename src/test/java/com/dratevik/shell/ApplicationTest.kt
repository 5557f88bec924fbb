/*
 * Checks, under Robolectric, what the application and MainActivity report to c, a_2 and d for each
 * channel. channel writes the channel into the app's meta-data and clears what those objects
 * recorded, so each assertion sees only the calls made after it. The tests then call onCreate,
 * open the screen or read AppInfo.
 */
package com.dratevik.shell

import android.content.Intent
import android.os.Bundle
import com.b.a.c
import com.b.b.a_2
import com.c.a.d
import com.dratevik.shell.activity.MainActivity
import com.dratevik.shell.application.DrateVikApplication
import com.dratevik.shell.config.AppInfo
import com.dratevik.shell.dialog.ChooseSourceDialog
import com.dratevik.shell.dialog.ChooseSourceListener
import com.yqmm.yuanqimm.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Start-up, analytics sessions and AppInfo, per channel. */
@RunWith(RobolectricTestRunner::class)
class ApplicationTest {
    private val app = RuntimeEnvironment.getApplication() as DrateVikApplication

    /** Writes the channel and forgets what the SDKs were told. */
    private fun channel(channel: String?) {
        writeChannel(channel)
        c.scenario = null
        c.sessions.clear()
        a_2.deviceType = null
        d.application = null
    }

    @Test
    fun startUpInitialisesAnalyticsUnlessHw01() {
        channel("hw01")
        // onCreate is called by hand so it runs again under the channel just written.
        app.onCreate()
        assertEquals(app, d.application)
        // For hw01, d still receives the application, but no scenario or device type is set.
        assertNull(c.scenario)
        assertNull(a_2.deviceType)

        channel("hw02")
        app.onCreate()
        assertEquals(app, d.application)
        assertEquals(c.a_2.E_UM_NORMAL, c.scenario)
        assertEquals(1, a_2.deviceType)
    }

    private fun openScreen() = Robolectric.buildActivity(
        MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("url", "about:blank")
    ).setup()

    @Test
    fun screensReportSessionsAndRegisterViews() {
        channel("web")
        val screen = openScreen()
        screen.pause()
        assertEquals(listOf("resume MainActivity", "pause MainActivity"), c.sessions)
        // The window's decor view must be among the views registered with d.
        assertTrue(d.a().views.contains(screen.get().window.decorView))

        // The dialog is only constructed, never shown, yet the last registered view must be the
        // one that holds img_close.
        ChooseSourceDialog(screen.get(), object : ChooseSourceListener {
            override fun onSourceSelected(source: Int) {}
            override fun onCancel() {}
        })
        assertNotNull(d.a().views.last().findViewById(R.id.img_close))

        channel("hw01")
        openScreen().pause()
        // Under hw01, neither resume nor pause is recorded.
        assertEquals(emptyList<String>(), c.sessions)
    }

    @Test
    fun appInfoReadsChannelAndVersion() {
        channel(null)
        // With no meta-data at all, the channel reads as an empty string.
        assertEquals("", AppInfo.getChannel(app))
        assertFalse(AppInfo.isHw01(app))
        assertEquals("1.0", AppInfo.getVersionName(app))

        channel("HW01")
        assertEquals("HW01", AppInfo.getChannel(app))
        // The hw01 check is case-sensitive: "HW01" is read back as written but does not count.
        assertFalse(AppInfo.isHw01(app))
        channel("hw01")
        assertTrue(AppInfo.isHw01(app))
    }
}

/** Writes the channel into the app's meta-data, as a build would. */
fun writeChannel(channel: String?) {
    val app = RuntimeEnvironment.getApplication()
    // A null channel removes the whole meta-data Bundle, not only the key.
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData =
        channel?.let { Bundle().apply { putString("channel", it) } }
}
