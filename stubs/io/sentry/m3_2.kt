// Stand-in for Sentry's error reporter (no server here): h records each error it is given and
// logs it.
package io.sentry

import android.util.Log

object m3_2 {
    val captured = ArrayList<Throwable>()

    @JvmStatic
    fun h(error: Throwable) {
        captured.add(error)
        Log.e("m3_2", "reported", error)
    }
}
