/*
 * Runs as a started foreground service that, once the app's task is removed, switches which
 * launcher activity alias is enabled, using a name saved in private preferences. onStartCommand
 * has to run first: it creates the notification channel and posts the foreground notification, so
 * the service is still running when the user swipes the task away. onTaskRemoved then applies the
 * saved alias and stops the service.
 */
package to.blend.mobile_app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

class ChangeAppIconService : Service() {
    private val launcherIconAliases = arrayOf(
        "BlendApp.Default",
        "BlendApp.Pro"
    )
    private val notificationChannelId = "LAUNCHER_ICON_SERVICE_NOTIFICATION"

    // Enables the stored launcher alias and disables every other one.
    private fun applyLauncherIcon() {
        val preferences = getSharedPreferences("BLEND_PRO_LAUNCHER_ICON", MODE_PRIVATE)
        val iconToEnable = preferences.getString("launcher_icon", null)
        // When no alias has been saved, no component state is changed.
        if (null != iconToEnable) {
            for (icon in launcherIconAliases) {
                val componentName = ComponentName(
                        "to.blend.mobile_app",
                        icon
                    )

                // With "BlendApp.Pro" saved, Pro is enabled and Default is disabled.
                val state = if (icon == iconToEnable) {
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                } else {
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                }

                // DONT_KILL_APP stops the package manager from killing the app process when a
                // component's state changes.
                packageManager.setComponentEnabledSetting(
                    componentName,
                    state,
                    PackageManager.DONT_KILL_APP
                )
            }
        }
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from Android O, so older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                notificationChannelId,
                "Launcher Icon Switch Channel",
                NotificationManager.IMPORTANCE_LOW
            )

            val notificationManager: NotificationManager = getSystemService(
                NotificationManager::class.java
            )
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Returning null means clients can only start this service, not bind to it.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        createNotificationChannel()
        val notificationIntent = Intent(this, MainActivity::class.java)
        val pendingIntent: PendingIntent =
            PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)

        val notification: Notification = NotificationCompat.Builder(this,
            notificationChannelId)
            .setContentTitle("Switching Blend Launcher Icon")
            .setSmallIcon(io.intercom.android.R.drawable.intercom_push_icon)
            .setContentIntent(pendingIntent)
            .build()

        startForeground(1, notification)

        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        applyLauncherIcon()
        // The service stops itself once the switch is done.
        stopSelf()
    }
}
