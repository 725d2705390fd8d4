// Stand-in for the messaging SDK's notification callback (its servers can't be had here): the SDK
// hands it each push's payload and notification builder before the notification is shown.
package callback

import androidx.core.app.NotificationCompat
import payload.NotificationPayload

interface NotificationCallback {
    fun customizeNotification(payload: NotificationPayload, builder: NotificationCompat.Builder)
}
