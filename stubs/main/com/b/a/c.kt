// Stand-in for the analytics SDK's session API: it keeps and logs what it is told and sends
// nothing anywhere.
package com.b.a

import android.content.Context
import android.util.Log

object c {
    enum class a_2 { E_UM_NORMAL }

    private const val TAG = "analytics"

    /** The scenario that the app set, null until then. */
    var scenario: a_2? = null

    /** Every session event as "resume Name" or "pause Name", oldest first. */
    val sessions = mutableListOf<String>()

    /** Sets the scenario. */
    @JvmStatic
    fun a(context: Context, scenario: a_2) {
        this.scenario = scenario
        Log.i(TAG, "scenario $scenario for ${context.packageName}")
    }

    /** A screen resumed. */
    @JvmStatic
    fun b(context: Context) = record("resume", context)

    /** A screen paused. */
    @JvmStatic
    fun a(context: Context) = record("pause", context)

    private fun record(event: String, context: Context) {
        sessions.add("$event ${context.javaClass.simpleName}")
        Log.i(TAG, sessions.last())
    }
}
