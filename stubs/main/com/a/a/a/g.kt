// Stand-in for the channel reader of the app's packaging tool: it reads the channel that the
// build wrote into the app, the application's <meta-data android:name="channel">.
package com.a.a.a

import android.content.Context
import android.content.pm.PackageManager

object g {
    /** The channel, or null when the app carries none. */
    @JvmStatic
    fun a(context: Context): String? =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get("channel")?.toString()
}
