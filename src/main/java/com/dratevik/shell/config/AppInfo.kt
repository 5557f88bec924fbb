/*
 * Reads the install channel and version name for the request to the service and for the hw01
 * checks in activities.
 */
package com.dratevik.shell.config

import android.content.Context
import android.content.pm.PackageManager
import com.a.a.a.g

class AppInfo {
    companion object {
        fun getChannel(context: Context): String {
            // A null channel becomes "", which never equals "hw01".
            return g.a(context.applicationContext) ?: ""
        }

        @Throws(PackageManager.NameNotFoundException::class)
        fun getVersionName(context: Context): String {
            // Throws if the package cannot be found.
            return context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }

        fun isHw01(context: Context): Boolean{
            return "hw01" == getChannel(context)
        }
    }
}
