// Stand-in for Flutter's BinaryMessenger (the Flutter engine is a host, not rebuilt): it routes
// the Dart side's calls to the handler set for their channel's name, and keeps what Android sends
// toward the Dart side, in order. As the engine's standard codec does, an answer holding a value
// that it can't encode throws.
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
        val reply = object : MethodChannel.Result {
            override fun success(value: Any?) = result.success(encodable(value))

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                result.error(errorCode, errorMessage, encodable(errorDetails))

            override fun notImplemented() = result.notImplemented()
        }
        try {
            handler.onMethodCall(call, reply)
        } catch (e: RuntimeException) {
            // As the engine does, an exception that escapes a handler becomes the call's error.
            result.error("error", e.toString(), null)
        }
    }

    private fun encodable(value: Any?): Any? = value.also {
        when (value) {
            null, is Boolean, is Number, is CharSequence, is ByteArray, is IntArray, is LongArray, is FloatArray, is DoubleArray -> {}
            is List<*> -> value.forEach { encodable(it) }
            is Map<*, *> -> value.forEach { (key, item) -> encodable(key); encodable(item) }
            else -> throw IllegalArgumentException("Unsupported value: '$value' of type '${value.javaClass}'")
        }
    }

    fun sendToDart(channel: String, call: MethodCall) {
        sentToDart.add(channel to call)
    }
}
