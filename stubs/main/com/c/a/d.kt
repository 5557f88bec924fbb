// Stand-in for the view SDK: it keeps and logs the application and the views that it is given,
// and does nothing else with them.
package com.c.a

import android.app.Application
import android.util.Log
import android.view.View

class d private constructor() {
    /** The registered views, oldest first. */
    val views = mutableListOf<View>()

    /** Registers a view. */
    fun d(view: View) {
        views.add(view)
        Log.i(TAG, "view ${view.javaClass.simpleName} of ${view.context.javaClass.simpleName}")
    }

    companion object {
        private const val TAG = "viewsdk"
        private val instance = d()

        /** The application that initialised the SDK, null until then. */
        var application: Application? = null

        /** Initialises the SDK. */
        @JvmStatic
        fun a(application: Application) {
            this.application = application
            Log.i(TAG, "init ${application.packageName}")
        }

        /** The one instance. */
        @JvmStatic
        fun a(): d = instance
    }
}
