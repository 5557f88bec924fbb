/*
 * Hosts one WebView that loads the URL passed to launch, shows the page title and load progress,
 * and handles back navigation with a press-twice-to-exit step. A page file input reaches
 * onShowFileChooser, which stores the page's callback and chooser parameters, sets pendingType and
 * shows the source dialog. The dialog's choice starts a camera or picker activity, and
 * onActivityResult hands the resulting Uri to the stored callback and clears it. pendingType, the
 * two callback fields and photoUri are the state shared along this path, so each must be set
 * before the step that reads it.
 */
package com.dratevik.shell.activity

import android.annotation.TargetApi
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.dratevik.shell.config.AppInfo
import com.dratevik.shell.dialog.ChooseSourceDialog
import com.dratevik.shell.dialog.ChooseSourceListener
import com.yqmm.yuanqimm.R
import kotlinx.android.synthetic.main.activity_main.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class MainActivity : BaseActivity() {
    companion object Launcher{
        /**
         * The "url" extra key must match the one read by initWebView and
         * onGeolocationPermissionsShowPrompt.
         */
        fun launch(context: Context, url:String){
            val intent = Intent(context,MainActivity::class.java)
            intent.putExtra("url",url)
            context.startActivity(intent)
        }
    }

    private val jsBridgeName ="JsBridge"
    private val context: Context = this
    /**
     * Single-Uri callback, read by the dialog's cancel path when pendingType is imageRequestCode
     * and by the pre-Lollipop branch of onActivityResult.
     */
    private var filePathCallback: ValueCallback<Uri>? =null
    /**
     * Holds the page's callback from onShowFileChooser until a result, cancel or launch failure
     * answers it; each of those paths sets it back to null.
     */
    var uploadCallback: ValueCallback<Array<Uri>>? =null
    /**
     * Set by launchCamera and launchCameraIntent before the capture starts, then read when the
     * capture result arrives with no intent; reading it before either launch throws.
     */
    private lateinit var photoUri: Uri
    // which kind of upload the source dialog was opened for
    private var pendingType: Int=0
    /**
     * Set in onShowFileChooser before the dialog is shown, and read only by launchChooserIntent.
     */
    private  lateinit var fileChooserParams: WebChromeClient.FileChooserParams
    /**
     * Derived by updateBackButton from the current URL.
     */
    private var onHomePage :Boolean=false
    /**
     * Request code for both camera and picker on the API 21+ path.
     */
    private val fileChooserRequestCode = 100
    private val fileRequestCode = 1000
    /**
     * imageRequestCode and chooserRequestCode are values of pendingType, not request codes.
     */
    private val imageRequestCode = 1
    private val chooserRequestCode = 2
    /**
     * Matched as substrings of the current URL, so query strings or longer paths still count.
     */
    private val loginPath = "/dratevik/login"
    private val pinMoneyPath = "/dratevik/pinMoney"
    /**
     * False while a page is loading, so handleBack ignores back presses until progress reaches
     * 100.
     */
    private var canExit =true
    /**
     * Stays true for 2000 ms after the first exit press.
     */
    private var backPressed:Boolean=false


    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initData() {
        // The on-screen arrow and the hardware back key share handleBack.
        img_back.setOnClickListener({
            handleBack()
        })
        initWebView()
    }

    private fun initWebView() {
        // Remote WebView debugging is on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled(applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
        webView.settings.apply {
            databaseEnabled =true
            // Geolocation data is kept in a private app directory.
            val dir = applicationContext.getDir("database", Context.MODE_PRIVATE).path
            setGeolocationEnabled(true)
            setGeolocationDatabasePath(dir)
            domStorageEnabled = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Compatibility mode exists only on API 21+, so older versions keep their default
                // mixed-content handling.
                setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
            }
        }
        webView.webChromeClient=ChromeClient()
        webView.webViewClient=WebClient()
        webView.settings.javaScriptEnabled=true
        webView.settings.allowFileAccess = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        // No cache is used, so every load goes to the network.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Script on the page reaches the methods of JsInterface through this name.
        webView.addJavascriptInterface(JsInterface(),jsBridgeName)
        webView.loadUrl(intent.getStringExtra("url"))
    }

    inner class JsInterface{
        @JavascriptInterface
        @Throws(PackageManager.NameNotFoundException::class)
        fun getVersion(): String {
            return AppInfo.getVersionName(context)
        }
        @JavascriptInterface
        fun getChannel():String{
            return AppInfo.getChannel(context)
        }
    }

    /**
     * Example: a URL containing "/dratevik/login?next=1" hides the arrow and sets onHomePage; any
     * other URL shows it. The null check covers a view that is no longer available.
     */
    private fun updateBackButton() {
        if (img_back==null)return
        val url = webView?.url ?: ""
        if (url.contains(loginPath) || url.contains(pinMoneyPath)){
            img_back.visibility=View.GONE
            onHomePage = true
        }else{
            img_back.visibility=View.VISIBLE
            onHomePage =false
        }
    }

    /**
     * Created on first use; the listener routes each action by pendingType.
     */
    private val dialog :ChooseSourceDialog by lazy {
        ChooseSourceDialog(this,object : ChooseSourceListener {

            // Answers the pending callback with null, so the page's file input gets no file.
            override fun onCancel() {
                when(pendingType){
                    imageRequestCode->{
                        filePathCallback?.onReceiveValue(null)
                        filePathCallback=null
                    }
                    chooserRequestCode->{
                        uploadCallback?.onReceiveValue(null)
                        uploadCallback=null
                    }

                }
            }

            // A source of 0 means camera; any other value opens a picker.
            override fun onSourceSelected(source: Int) {
                when(pendingType){
                    imageRequestCode->{
                        if (source==0){
                            launchCamera()
                        }else{
                            launchFileChooser()
                        }
                    }
                    chooserRequestCode->{
                        if (source == 0){
                            launchCameraIntent()
                        }else{
                            launchChooserIntent()
                        }
                    }
                    else->{
                        // An unknown pendingType answers both callbacks with null.
                        filePathCallback?.onReceiveValue(null)
                        filePathCallback=null
                        uploadCallback?.onReceiveValue(null)
                        uploadCallback=null
                    }
                }
            }

        })
    }

    /**
     * Allows images only; the result arrives under fileRequestCode, which only the pre-Lollipop
     * branch handles.
     */
    private fun launchFileChooser() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type="image/*"
        startActivityForResult(Intent.createChooser(intent, "File Browser"), fileRequestCode)
    }

    private fun launchCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // A new timestamped path is stored before the capture, so onActivityResult can find the
        // picture.
        photoUri = createImageUri()
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        startActivityForResult(intent, fileRequestCode)
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun launchChooserIntent() {
        // Builds a picker intent from the parameters the page's file input passed in.
        val intent = fileChooserParams.createIntent()
        try {
            startActivityForResult(intent, fileChooserRequestCode)
        } catch (e: ActivityNotFoundException) {
            // Relies on onShowFileChooser having stored uploadCallback before the dialog opened.
            uploadCallback!!.onReceiveValue(null)
            uploadCallback = null
            Toast.makeText(context, "打开相册失败", Toast.LENGTH_SHORT).show()
        }
    }

    private fun launchCameraIntent() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        photoUri = createImageUri()
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        try {
            startActivityForResult(intent, fileChooserRequestCode)
        } catch (e: ActivityNotFoundException) {
            uploadCallback!!.onReceiveValue(null)
            uploadCallback = null
            Toast.makeText(context, "打开相机失败", Toast.LENGTH_SHORT).show()
        }


    }

    /**
     * Names the file by capture time to the second in the external storage root, so two captures
     * in the same second get the same name.
     */
    fun createImageUri(): Uri {
        return Uri.fromFile(
            File(Environment.getExternalStorageDirectory(), SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + ".jpg")
        )
    }

    /**
     * On API 21+, a camera result with OK status usually has no intent and yields photoUri, and a
     * picker yields its data string. An OK intent with no data yields an empty array.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Any non-OK result answers uploadCallback with an empty array, whatever the request
            // code.
            if (resultCode != Activity.RESULT_OK) {
                uploadCallback?.onReceiveValue(arrayOf<Uri>())
                uploadCallback = null
                return
            }
            // Other request codes, or a callback already answered, are ignored on this path.
            if (requestCode != fileChooserRequestCode || uploadCallback == null) {
                return
            }
            var results: Array<Uri> = arrayOf()
            if (intent == null) {
                // camera capture returns no data; the picture is at photoUri
                results = arrayOf(photoUri)
            } else {
                val dataString = intent.dataString
                if (dataString != null) {
                    results = arrayOf(Uri.parse(dataString))
                }
            }
            uploadCallback?.onReceiveValue(results)
            uploadCallback = null
        } else {
            if (requestCode == fileRequestCode) {
                if (filePathCallback != null) {
                    filePathCallback?.onReceiveValue(null)
                    filePathCallback = null
                    return
                }

                var result: Uri? = null

                if (intent == null) {
                    result = photoUri
                } else {
                    val data = intent.data
                    if (data != null) {
                        result = data
                    }
                }
                filePathCallback?.onReceiveValue(result)
                filePathCallback = null
            } else {
                // On the older path, any other request code answers both callbacks with null and
                // shows a failure toast.
                filePathCallback?.onReceiveValue(null)
                filePathCallback = null
                uploadCallback?.onReceiveValue(null)
                uploadCallback=null
                Toast.makeText(context, "上传图片失败", Toast.LENGTH_SHORT).show()
            }
        }
    }


    inner class WebClient:WebViewClient(){

        override fun onPageFinished(view: WebView, url: String) {
            // The title is set here as well as in onReceivedTitle.
            tv_title.text=view.title
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // Cancelling stops the load of any page with a certificate error.
            handler.cancel()
        }

        // pages on the store hosts are additionally opened in an external viewer
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // The check reads the WebView's current URL rather than the request's. Returning false
            // still lets the WebView load the request itself.
            val url = view?.url ?: ""
            return if (url.contains("store.example") || url.contains("pages.example")){
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
                false
            }else {
                super.shouldOverrideUrlLoading(view, request)
            }
        }
    }

    inner class ChromeClient : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            if (tv_title==null)return
            // An empty or missing title falls back to the app name.
            if (title.isNullOrEmpty()){
                tv_title.text=resources.getString(R.string.app_name)
            }else{
                tv_title.text=title
            }
        }
        override fun onProgressChanged(view: WebView?, newProgress: Int) {

            super.onProgressChanged(view, newProgress)
            // Only full progress hides the bar, allows back handling again and refreshes the back
            // button.
            if (newProgress==100){
                canExit = true
                progressBar.visibility=View.INVISIBLE
                updateBackButton()
            }else{
                canExit = false
                progressBar.visibility=View.VISIBLE
                progressBar.progress=newProgress
            }
        }
        override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
            // Allows an origin only when its scheme and host equal the launch URL's. For example,
            // the same host over https is allowed for an https launch URL, while http on that host
            // is denied. The false argument means the choice is not remembered.
            val home = Uri.parse(this@MainActivity.intent.getStringExtra("url") ?: "")
            val requested = Uri.parse(origin ?: "")
            val allow = requested.host != null && requested.host == home.host && requested.scheme == home.scheme
            callback?.invoke(origin,allow,false)
            super.onGeolocationPermissionsShowPrompt(origin, callback)
        }
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
            // Set before the dialog opens so the listener picks the Lollipop launchers.
            pendingType=chooserRequestCode
            // An earlier pending callback gets null first, so it is not left unanswered when it is
            // replaced.
            if (uploadCallback != null) {
                uploadCallback!!.onReceiveValue(null)
                uploadCallback = null
            }

            uploadCallback = filePathCallback
            this@MainActivity.fileChooserParams = fileChooserParams
            dialog.show()
            // Returning true tells the WebView the app will answer the callback itself.
            return true
        }
    }

    /**
     * Login and pinMoney pages, or pages with no history, go to the exit check; other pages go
     * back one step in history.
     */
    private fun handleBack() {
        if (!canExit)return
        val url = webView?.url ?: ""
        if (onHomePage || url.contains(loginPath)|| url.contains(pinMoneyPath)){
            exitOnDoubleBack()
            return
        }
        if (webView.canGoBack()){
            webView.goBack()
        }else{
            exitOnDoubleBack()
        }
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is always consumed, so the activity never closes by the default back
        // handling.
        return when(keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                handleBack()
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    /**
     * A second call within 2000 ms of the first finishes the activity. The timer thread resets the
     * flag and then cancels itself.
     */
    private fun exitOnDoubleBack() {
        if (!backPressed) {
            backPressed = true
            Toast.makeText(context,"再按一次退出",Toast.LENGTH_SHORT).show()
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    backPressed = false
                    timer.cancel()
                }
            }, 2000)
        }else{
            finish()
        }
    }

}
