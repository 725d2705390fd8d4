// Stand-in for Flutter's engine (a host, not rebuilt): no Dart runs here. Its messenger carries
// the method calls that the Dart side would send, and its plugin registry attaches plugins.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
    val plugins = Plugins(
        FlutterPlugin.FlutterPluginBinding(context.applicationContext, dartExecutor.binaryMessenger)
    )

    class DartExecutor {
        val binaryMessenger = BinaryMessenger()
    }

    class Plugins(private val binding: FlutterPlugin.FlutterPluginBinding) {
        private val attached = ArrayList<FlutterPlugin>()

        fun add(plugin: FlutterPlugin) {
            attached.add(plugin)
            plugin.onAttachedToEngine(binding)
        }

        fun removeAll() {
            attached.forEach { it.onDetachedFromEngine(binding) }
            attached.clear()
        }
    }
}
