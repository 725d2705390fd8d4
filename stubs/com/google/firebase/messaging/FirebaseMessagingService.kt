// Stand-in for Firebase's messaging service (Firebase isn't served here): the system starts it
// when a push arrives; both callbacks do nothing until a subclass overrides them.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {
    open fun onNewToken(token: String) {}

    open fun onMessageReceived(message: p0_2) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
