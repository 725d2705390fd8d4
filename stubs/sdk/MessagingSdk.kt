// Stand-in for the messaging SDK (its servers can't be had here): build() makes the app's one
// SDK instance from what the builder was given and logs that configuration; nothing is sent.
package sdk

import android.content.Context
import android.util.Log

class MessagingSdk private constructor(
    val siteId: String,
    val apiKey: String,
    val appContext: Context,
    val modules: List<Any>,
    val autoTrackDeviceAttributes: Boolean
) {
    class Builder(private val siteId: String, private val apiKey: String, private val appContext: Context) {
        private val modules = ArrayList<Any>()
        private var autoTrackDeviceAttributes = false

        fun addModule(module: Any) = apply { modules.add(module) }

        fun autoTrackDeviceAttributes(enabled: Boolean) = apply { autoTrackDeviceAttributes = enabled }

        fun build(): MessagingSdk {
            val sdk = MessagingSdk(siteId, apiKey, appContext, modules.toList(), autoTrackDeviceAttributes)
            instance = sdk
            Log.i("MessagingSdk", "site $siteId, api key $apiKey, modules $modules, " +
                "device attributes tracked: $autoTrackDeviceAttributes")
            return sdk
        }
    }

    companion object {
        var instance: MessagingSdk? = null
            private set
    }
}
