// Stand-in for the messaging SDK's push module settings (its servers can't be had here).
package push

import callback.NotificationCallback

data class PushModuleConfig(val notificationCallback: NotificationCallback?) {
    class Builder {
        private var notificationCallback: NotificationCallback? = null

        fun setNotificationCallback(callback: NotificationCallback) = apply { notificationCallback = callback }

        fun build() = PushModuleConfig(notificationCallback)
    }
}
