/*
 * Wires the Flutter engine to native Android code: two method channels dispatch Dart calls by
 * method name to a fresh MediaShare or FileStore object, answer notImplemented for any other name,
 * and a ScreenRecordingListener plugin is registered on the same engine.
 */
package to.blend.mobile_app

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.Result
import to.blend.mobile_app.file_store.FileStore
import to.blend.mobile_app.media_share.MediaShare
import to.blend.mobile_app.screen_recording_listener.ScreenRecordingListener

/**
 * Dart code must use this exact channel name or its calls never reach this handler.
 */
const val SHARE_CHANNEL = "to.blend.mobile_app/media_share"
const val STORAGE_CHANNEL = "to.blend.mobile_app/storage"

class MainActivity: FlutterActivity() {
    private var mResult: Result? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // Calling super first keeps the default engine setup before the custom channels are added.
        super.configureFlutterEngine(flutterEngine)

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, SHARE_CHANNEL)
            .setMethodCallHandler { call: MethodCall, result: Result ->
                when (call.method) {
                    "shareTextToWhatsapp" -> {
                        // The activity, the call and the result are handed over, so replying to
                        // Dart is MediaShare's job.
                        MediaShare().shareTextToWhatsapp(this, call, result)
                    }
                    else -> {
                        result.notImplemented()
                    }
                }
            }

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, STORAGE_CHANNEL)
            .setMethodCallHandler { call: MethodCall, result: Result ->
                when (call.method) {
                    "saveToGallery" -> {
                        // The activity goes in as the Android context.
                        FileStore().saveToGallery(this, call, result)
                    }
                    "refreshMedia" -> {
                        FileStore().refreshMedia(this, call, result)
                    }
                    else -> {
                        result.notImplemented()
                    }
                }
            }

        // Adding it to the engine's plugin registry lets it receive the engine's plugin lifecycle
        // callbacks.
        flutterEngine.plugins.add(ScreenRecordingListener())
    }

}
