// Stand-in for the analytics SDK's initialiser: it keeps and logs what it is told and sends
// nothing anywhere.
package com.b.b

import android.content.Context
import android.util.Log

object a_2 {
    /** The device type that the app initialised with, null until then. */
    var deviceType: Int? = null

    /** Initialises the SDK for the context's app. */
    @JvmStatic
    fun a(context: Context, deviceType: Int, pushSecret: String?) {
        this.deviceType = deviceType
        Log.i("analytics", "init ${context.packageName} deviceType=$deviceType pushSecret=$pushSecret")
    }
}
