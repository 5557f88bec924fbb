/*
 * Base screen for the app's activities. onCreate draws content behind a transparent or translucent
 * status bar, sets the layout that subclasses supply, registers the decor view with d and then
 * calls initData. onResume and onPause call c except on the hw01 channel.
 */
package com.dratevik.shell.activity

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.b.a.c
import com.c.a.d
import com.dratevik.shell.config.AppInfo

abstract class BaseActivity : Activity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Lollipop and later can paint the status bar transparent. Older versions fall back to a
    // translucent status bar.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
      window.statusBarColor = Color.TRANSPARENT
    } else {
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }
    // Lays the content out under the status bar while keeping the insets stable.
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    // 初始化
    this.setContentView(getLayoutId())

    /**注册SDK**/
    d.a().d(window.decorView)

    // Runs last, so that subclasses see the layout already set.
    this.initData()
  }

  override fun onResume() {
    super.onResume()
    // On the hw01 channel, c.b is skipped here and c.a in onPause, so the two calls stay paired.
    if (!AppInfo.isHw01(this)){
      c.b(this)
    }
  }

  override fun onPause() {
    super.onPause()
    if (!AppInfo.isHw01(this)){

      c.a(this)
    }
  }

  /**
   * 设置布局
   */
  abstract fun getLayoutId(): Int

  /**
   * 初始化数据(开始调用)
   */
  abstract fun initData()
}
