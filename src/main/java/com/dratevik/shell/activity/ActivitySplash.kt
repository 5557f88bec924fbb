/*
 * Shows a splash screen while it posts the app channel, version name and package name as JSON to a
 * service. It reads a redirect URL from the reply. Both failure and success end in
 * scheduleRedirect, so the screen always moves on. After two seconds a timer opens MainActivity
 * with the URL, which is empty if anything failed, and finishes this activity. The HTTP callbacks
 * run off the main thread, and the redirect runs on the timer's thread.
 */
package com.dratevik.shell.activity

import android.util.Log
import com.dratevik.shell.config.AppInfo
import com.yqmm.yuanqimm.R
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

class ActivitySplash : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initData() {
        this.requestRedirectUrl()
    }

    /**
     * A connection that cannot be made within 5 seconds counts as a failure and leads to a
     * redirect with an empty URL.
     */
    private fun requestRedirectUrl() {
        // Specifying time
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()

        val jsonObject = JSONObject()
        jsonObject.put("app_channel", AppInfo.getChannel(this))
        jsonObject.put("version", AppInfo.getVersionName(this))
        jsonObject.put("packageName", "com.yqmm.yuanqimm")

        val body: RequestBody =
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString())

        // The system property service.url overrides the default endpoint.
        val request: Request = Request.Builder()
            .url(System.getProperty("service.url", "https://service.example/third/app/index"))
            .post(body)
            .build()

        val call = okHttpClient.newCall(request)

        call.enqueue(object : Callback {
            // Any I/O error still redirects, with an empty URL.
            override fun onFailure(call: Call?, e: IOException?) { // 失败回调，通常是超时或IO异常
                scheduleRedirect()
            }

            override fun onResponse(call: Call?, response: Response?) { // 成功回调
                // A missing body, non-JSON text or a failed read all become an empty URL rather
                // than leaving the splash screen stuck.
                val redirectUrl = try {
                    val httpsResponseBody = response?.body()?.string() ?: ""
                    /**JSON解析**/
                    val json = JSONObject(httpsResponseBody)
                    // The URL is used only when code equals 200. Otherwise, or if data is missing,
                    // the result is empty.
                    if (json.optInt("code") == 200) {
                        json.optJSONObject("data")?.optString("redirectUrl") ?: ""
                    } else {
                        ""
                    }
                } catch (e: Exception) {
                    Log.e("Exception", e.message)
                    ""
                }
                scheduleRedirect(redirectUrl)
            }
        })
    }

    /**
     * A one-shot task that owns its timer, so it can stop the timer's thread after it fires.
     */
    inner class RedirectTask(private val url: String, private val timer: Timer) : TimerTask() {
        override fun run() {
            MainActivity.launch(this@ActivitySplash, url)
            finish()
            timer.cancel()
        }
    }

    /**
     * Each call makes a new Timer, and only one of the two callbacks calls it for each request.
     */
    private fun scheduleRedirect(url: String = "") {
        val timer = Timer()
        // Fires once, 2000 ms after scheduling, and then ends the timer's thread.
        timer.schedule(RedirectTask(url, timer), 2000)
    }
}
