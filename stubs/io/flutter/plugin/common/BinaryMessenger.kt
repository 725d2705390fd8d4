// Stand-in for Flutter's BinaryMessenger (the Flutter engine is a host, not rebuilt): it routes
// the Dart side's calls to the handler set for their channel's name, and keeps what Android sends
// toward the Dart side, in order.
package io.flutter.plugin.common

class BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()
    val sentToDart = ArrayList<Pair<String, MethodCall>>()

    fun setHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** The Dart side's call; a channel with no handler answers not implemented. */
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        val handler = handlers[channel] ?: return result.notImplemented()
        try {
            handler.onMethodCall(call, result)
        } catch (e: RuntimeException) {
            // As the engine does, an exception that escapes a handler becomes the call's error.
            result.error("error", e.toString(), null)
        }
    }

    fun sendToDart(channel: String, call: MethodCall) {
        sentToDart.add(channel to call)
    }
}
