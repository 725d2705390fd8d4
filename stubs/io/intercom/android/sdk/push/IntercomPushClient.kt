// Stand-in for Intercom's push client (its servers can't be had here). A push is Intercom's when its
// data holds the marker key "intercom_push"; handlePush posts its "title" and "body" as a
// notification on the channel "intercom_push".
package io.intercom.android.sdk.push

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat

class IntercomPushClient {
    fun isIntercomPush(bundle: Bundle) = bundle.containsKey("intercom_push")

    fun handlePush(application: Application, bundle: Bundle) {
        val manager = application.getSystemService(NotificationManager::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel("intercom_push", "Intercom", NotificationManager.IMPORTANCE_HIGH)
            )
        }
        val notification = NotificationCompat.Builder(application, "intercom_push")
            .setContentTitle(bundle.getString("title"))
            .setContentText(bundle.getString("body"))
            .setSmallIcon(io.intercom.android.R.drawable.intercom_push_icon)
            .build()
        manager.notify(++posted, notification)
    }

    private companion object {
        var posted = 0
    }
}
