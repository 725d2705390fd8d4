// Stand-in for Flutter's MethodCall (the Flutter engine is a host, not rebuilt): a method name
// and its arguments, a map from names to values.
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as Map<*, *>?)?.get(key) as T?

    override fun toString() = "$method($arguments)"
}
