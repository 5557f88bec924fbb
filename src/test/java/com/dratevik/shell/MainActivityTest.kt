/*
 * Drives MainActivity under Robolectric: each test opens it with a "url" extra, then plays the web
 * engine's part by calling the WebChromeClient and WebViewClient that the activity set on its
 * WebView, read back through the WebView's shadow. The shared helpers show and choose stand for a
 * finished page load and for one answer to the upload chooser. The tests check loaded URLs,
 * settings, view state, toasts, started activities and the values passed back to the page's
 * callbacks.
 */
package com.dratevik.shell

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.provider.MediaStore
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import com.dratevik.shell.activity.MainActivity
import com.dratevik.shell.dialog.ChooseSourceDialog
import com.yqmm.yuanqimm.R
import kotlinx.android.synthetic.main.activity_main.img_back
import kotlinx.android.synthetic.main.activity_main.progressBar
import kotlinx.android.synthetic.main.activity_main.tv_title
import kotlinx.android.synthetic.main.activity_main.webView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The web screen, opened as the splash opens it. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val home = "https://home.example/dratevik/index"

    /**
     * setup runs the activity through create, start and resume, so the WebView is configured and
     * loading before a test touches it.
     */
    private fun open(url: String = home): MainActivity = Robolectric.buildActivity(
        MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("url", url)
    ).setup().get()

    private val MainActivity.chrome: WebChromeClient get() = shadowOf(webView).webChromeClient

    /** Loads [url] as the web engine would, into the history and up to 100 %. */
    private fun MainActivity.show(url: String) {
        // The history entry and the 100 % progress are pushed by hand, so the back logic sees a
        // page that has finished loading.
        webView.loadUrl(url)
        shadowOf(webView).pushEntryToHistory(url)
        chrome.onProgressChanged(webView, 100)
    }

    @Test
    fun pageLoadsTheUrlAndShowsTitleAndProgress() {
        val screen = open()
        assertEquals(home, shadowOf(screen.webView).lastLoadedUrl)
        val settings = screen.webView.settings
        assertTrue(settings.javaScriptEnabled)
        assertTrue(settings.domStorageEnabled)
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.cacheMode)

        screen.chrome.onReceivedTitle(screen.webView, "Home")
        assertEquals("Home", screen.tv_title.text.toString())
        // An empty title falls back to the app name.
        screen.chrome.onReceivedTitle(screen.webView, "")
        assertEquals(app.getString(R.string.app_name), screen.tv_title.text.toString())

        screen.chrome.onProgressChanged(screen.webView, 40)
        assertEquals(View.VISIBLE, screen.progressBar.visibility)
        assertEquals(40, screen.progressBar.progress)
        screen.chrome.onProgressChanged(screen.webView, 100)
        // At 100 % the bar is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, screen.progressBar.visibility)
    }

    @Test
    fun jsBridgeGivesVersionAndChannel() {
        // The channel is written before open, so the bridge reads "web".
        writeChannel("web")
        // The bridge is looked up by the name "JsBridge" under which the activity registered it.
        val bridge = shadowOf(open().webView).getJavascriptInterface("JsBridge") as MainActivity.JsInterface
        assertEquals("1.0", bridge.getVersion())
        assertEquals("web", bridge.getChannel())
    }

    @Test
    fun backWaitsForTheLoadThenGoesBackOrExitsOnTheSecondPress() {
        val screen = open()
        screen.show(home)
        screen.show("https://home.example/dratevik/detail")
        screen.chrome.onProgressChanged(screen.webView, 50)
        // At 50 % the page is still loading, so the click must not go back.
        screen.img_back.performClick()
        assertEquals(0, shadowOf(screen.webView).goBackInvocations)

        screen.chrome.onProgressChanged(screen.webView, 100)
        assertEquals(View.VISIBLE, screen.img_back.visibility)
        screen.img_back.performClick()
        assertEquals(1, shadowOf(screen.webView).goBackInvocations)
        assertNull(ShadowToast.getLatestToast())

        // On the login page the back button hides, and the back key takes the exit path: the first
        // press only shows a toast, and the second finishes the activity without calling goBack.
        screen.show("https://home.example/dratevik/login")
        assertEquals(View.GONE, screen.img_back.visibility)
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals(1, shadowOf(screen.webView).goBackInvocations)
        assertTrue(screen.isFinishing)
    }

    /**
     * Records every value the page is given, null included, so a test can check both the last
     * answer and how many answers there were.
     */
    private class Picked : ValueCallback<Array<Uri>> {
        val values = mutableListOf<Array<Uri>?>()
        override fun onReceiveValue(value: Array<Uri>?) {
            values.add(value)
        }
    }

    private val album = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")

    /**
     * A single-file request for images whose createIntent gives album, which the album choice is
     * expected to start.
     */
    private val chooserParams = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = album
    }

    /** Opens the chooser from the page and clicks [choice] in the dialog that it shows. */
    private fun MainActivity.choose(picked: Picked, choice: Int) {
        // A true return means the activity keeps the callback; it must then show a
        // ChooseSourceDialog at the bottom of the window, and any choice must dismiss it.
        assertTrue(chrome.onShowFileChooser(webView, picked, chooserParams))
        val dialog = ShadowDialog.getLatestDialog() as ChooseSourceDialog
        assertTrue(dialog.isShowing)
        assertEquals(Gravity.BOTTOM, dialog.window!!.attributes.gravity)
        dialog.findViewById<View>(choice).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun uploadTakesAPhotoOrAnAlbumPicture() {
        val screen = open()
        val picked = Picked()
        screen.choose(picked, R.id.tv_tack_camera)
        val camera = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val photo = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The camera returns no data, so the answer must be the EXTRA_OUTPUT URI that the activity
        // put into the capture intent.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null)
        assertArrayEquals(arrayOf(photo), picked.values.last())

        screen.choose(picked, R.id.tv_tack_photo)
        val chooser = shadowOf(screen).nextStartedActivityForResult
        assertEquals(album, chooser.intent)
        val picture = Uri.parse("content://media/external/images/7")
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(picture))
        assertArrayEquals(arrayOf(picture), picked.values.last())

        screen.choose(picked, R.id.tv_tack_photo)
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        // A cancelled pick answers with an empty array, while closing the dialog answers with
        // null.
        assertArrayEquals(arrayOf<Uri>(), picked.values.last())

        screen.choose(picked, R.id.img_close)
        assertNull(picked.values.last())
        // Four answers for four openings, so no chooser was answered twice.
        assertEquals(4, picked.values.size)
    }

    @Test
    fun uploadWithoutACameraAppShowsAToast() {
        // checkActivities(true) makes startActivity fail when no activity can take the intent, so
        // the camera cannot be opened.
        shadowOf(app).checkActivities(true)
        val picked = Picked()
        open().choose(picked, R.id.tv_tack_camera)
        assertEquals("打开相机失败", ShadowToast.getTextOfLatestToast())
        // The failure shows a toast and answers the page exactly once, with null.
        assertEquals(listOf<Array<Uri>?>(null), picked.values)
    }

    @Test
    fun geolocationIsAllowedOnlyForTheHomeSchemeAndHost() {
        val screen = open()
        val answers = mutableMapOf<String, Boolean>()
        val callback = GeolocationPermissions.Callback { origin, allow, _ -> answers[origin] = allow }
        listOf("https://home.example", "http://home.example", "https://other.example").forEach {
            screen.chrome.onGeolocationPermissionsShowPrompt(it, callback)
        }
        // Only the origin whose scheme and host both match the home URL is allowed; the same host
        // over http is refused.
        assertEquals(mapOf("https://home.example" to true, "http://home.example" to false, "https://other.example" to false), answers)
    }

    /**
     * A main-frame GET made with a gesture; only the URL differs between calls.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun sslErrorsCancelAndStorePagesOpenOutside() {
        val screen = open()
        val client = shadowOf(screen.webView).webViewClient
        var cancelled = false
        val handler = object : SslErrorHandler() {
            override fun cancel() {
                cancelled = true
            }
        }
        // The handler records cancel(), so this checks that an untrusted certificate cancels the
        // load.
        client.onReceivedSslError(screen.webView, handler, SslError(SslError.SSL_UNTRUSTED, null as SslCertificate?, home))
        assertTrue(cancelled)

        // A link on the home host stays in the WebView and starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(screen.webView, request("https://home.example/next")))
        assertNull(shadowOf(screen).nextStartedActivity)

        val store = "https://store.example/app/1"
        screen.webView.loadUrl(store)
        // While a store page is loaded, the WebView still does not take over the load, but an
        // ACTION_VIEW is started for the loaded store URL, not for the requested one.
        assertFalse(client.shouldOverrideUrlLoading(screen.webView, request("https://store.example/app/2")))
        val viewer = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        assertEquals(Uri.parse(store), viewer.data)
    }
}
