package to.blend.mobile_app

import androidx.core.app.NotificationCompat

import callback.NotificationCallback

import payload.NotificationPayload

class PushConfig : NotificationCallback {
    override fun customizeNotification(
        payload: NotificationPayload,
        builder: NotificationCompat.Builder
    ) {
        // Customize any or all of the appearance of the notification.
        builder.setSmallIcon(io.intercom.android.R.drawable.intercom_push_icon)
    }
}
