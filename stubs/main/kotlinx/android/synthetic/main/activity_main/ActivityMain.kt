// Stand-in for the view accessors that Kotlin Android Extensions generated for
// layout/activity_main; here each one looks its view up by id.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.yqmm.yuanqimm.R

val Activity.img_back: ImageView get() = findViewById(R.id.img_back)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
val Activity.webView: WebView get() = findViewById(R.id.webView)
