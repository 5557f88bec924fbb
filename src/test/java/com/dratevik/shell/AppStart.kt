package com.dratevik.shell

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.dratevik.shell.activity.ActivitySplash
import com.dratevik.shell.activity.MainActivity
import com.dratevik.shell.service.AppIndexService
import kotlinx.android.synthetic.main.activity_main.tv_title
import kotlinx.android.synthetic.main.activity_main.webView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: Robolectric plays Android's part. It creates the application from the manifest; this
 * starts the launcher activity against the service stand-in, then the screen that it opens.
 * Run with `mvn test -Dtest=AppStart -Dhome.url=URL`; the test command does not run it.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val home = System.getProperty("home.url") ?: "https://home.example/dratevik/index"
        AppIndexService(mapOf(RuntimeEnvironment.getApplication().packageName to home)).use { service ->
            System.setProperty("service.url", service.url)
            val splash = Robolectric.buildActivity(ActivitySplash::class.java).setup().get()
            val main = Robolectric.buildActivity(MainActivity::class.java, nextStarted(splash)).setup().get()
            println("service was sent: ${service.received}")
            println("MainActivity loaded: ${shadowOf(main.webView).lastLoadedUrl}")
            println("title bar: ${main.tv_title.text}")
        }
    }
}

/** Waits in real time for the activity that [activity] starts from another thread. */
fun nextStarted(activity: Activity, seconds: Int = 15): Intent {
    val deadline = System.currentTimeMillis() + seconds * 1000L
    while (System.currentTimeMillis() < deadline) {
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(activity).nextStartedActivity?.let { return it }
    }
    throw AssertionError("${activity.javaClass.simpleName} started nothing in $seconds s")
}
