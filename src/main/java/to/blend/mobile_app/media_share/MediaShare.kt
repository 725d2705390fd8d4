/*
 * Sends plain text from a Flutter method call through an ACTION_SEND intent pinned to one package.
 * If no activity in that package can take it, the thrown ActivityNotFoundException becomes a
 * FAILED_SHARE error.
 */
package to.blend.mobile_app.media_share

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

const val APP_ID = "<APP_ID>"

class MediaShare {
    fun shareTextToWhatsapp(activity: Activity, call: MethodCall, result: MethodChannel.Result) {
        val text = call.argument<String>("text")

        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, text)
        sendIntent.type = "text/plain"
        sendIntent.setPackage("com.whatsapp")
        try {
            activity.startActivityForResult(sendIntent, 0)
            // Success only means the activity was started; its result for request code 0 is not
            // read here.
            result.success(true)
        } catch (ex: ActivityNotFoundException) {
            result.error("FAILED_SHARE", "whatsapp not found", ex.toString())
        }
    }
}
