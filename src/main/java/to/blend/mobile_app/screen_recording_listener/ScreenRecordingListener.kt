package to.blend.mobile_app.screen_recording_listener

import android.os.Build
import android.view.WindowManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel
import java.util.function.Consumer

const val SCREEN_RECORDING_CHANNEL = "to.blend.mobile_app/screen_recording"

/**
 * Tells the Dart side whether the app is being screen-recorded: the state when attached, then each
 * change. The system reports it only from API 35; below that nothing is sent.
 */
class ScreenRecordingListener : FlutterPlugin {
    private var channel: MethodChannel? = null
    private var windowManager: WindowManager? = null

    private val callback = Consumer<Int> { state ->
        channel?.invokeMethod(
            "onScreenRecordingChanged",
            state == WindowManager.SCREEN_RECORDING_STATE_VISIBLE
        )
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return
        }
        val context = binding.applicationContext
        channel = MethodChannel(binding.binaryMessenger, SCREEN_RECORDING_CHANNEL)
        val manager = context.getSystemService(WindowManager::class.java)
        windowManager = manager
        callback.accept(manager.addScreenRecordingCallback(context.mainExecutor, callback))
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        windowManager?.removeScreenRecordingCallback(callback)
        windowManager = null
        channel = null
    }
}
