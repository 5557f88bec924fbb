/*
 * Shows a full-width dialog pinned to the bottom of the screen, where the user picks camera or
 * photo as a source. The choice, or a close, is reported through ChooseSourceListener. Each button
 * calls the listener first and then dismisses the dialog.
 */
package com.dratevik.shell.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import com.c.a.d
import com.yqmm.yuanqimm.R

class ChooseSourceDialog(private val context: Context, private val eventCallback: ChooseSourceListener) : Dialog(context) {

    init {
        //取消系统给dialog设置的背景
        window.setBackgroundDrawableResource(android.R.color.transparent)
        //加载layout文件
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_source, null)
        d.a().d(view)
        setContentView(view)
        // Outside touches and the back key cannot dismiss the dialog, so onCancel fires only from
        // the close icon.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        findViewById<ImageView>(R.id.img_close).setOnClickListener {
            eventCallback.onCancel()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_tack_camera).setOnClickListener {
            // Camera view reports source 0 and photo view reports 1; the listener relies on this
            // mapping.
            eventCallback.onSourceSelected(0)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_tack_photo).setOnClickListener {
            eventCallback.onSourceSelected(1)
            dismiss()
        }
    }

    /**
     * 重写父类的方法
     */
    override fun show() {
        super.show()
        // Attributes are applied after super.show(), and the non-null assertion throws if the
        // dialog has no window.
        val window = window!!
        //设置弹窗位置
        window.apply {
            val attributes = attributes
            attributes.gravity = Gravity.BOTTOM//显示的位置设置底部
            //设置弹窗宽高
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Clearing the decor padding lets MATCH_PARENT reach the screen edges.
            window.decorView.setPadding(0, 0, 0, 0)
            window.attributes = attributes
        }
    }

}
