package to.blend.mobile_app

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.MediaStore
import android.view.WindowManager
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.sentry.Sentry
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import payload.NotificationPayload
import push.PushModule
import sdk.MessagingSdk
import java.io.File

/**
 * The start (README): Robolectric boots the app from the manifest and MainActivity, then this plays
 * the Dart side and the system for each step of -Dsteps, steps separated by ";":
 *   whatsapp                           WhatsApp is installed from here on
 *   call CHANNEL METHOD [key=value ..] the Dart side's call; a value @FILE is that file's bytes
 *   push [key=value ..] | push null    a push with that data (or no data map) for FCMCaptureService
 *   sdkpush                            the messaging SDK hands a push to its notification callback
 *   icon [ALIAS]                       stores ALIAS (or nothing), starts ChangeAppIconService, removes the task
 *   recording on|off                   the system reports the screen-recording state
 *   media                              lists what the media store holds
 *   detach                             the activity is destroyed, detaching the engine's plugins
 * It prints each answer, what the app sent to the Dart side, the notifications posted, and the log.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        ShadowLog.getLogs().forEach { println("${it.tag}: ${it.msg}") }
        ShadowLog.stream = System.out
        catchReports { println("reported: $it") }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        val messenger = activity.get().flutterEngine!!.dartExecutor.binaryMessenger
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        shadowOf(app).checkActivities(true)
        var shown = 0
        fun report() {
            messenger.sentToDart.forEach { println("to Dart: ${it.first} ${it.second}") }
            messenger.sentToDart.clear()
            notifications.allNotifications.drop(shown).forEach { println("notification: ${describe(it)}") }
            shown = notifications.allNotifications.size
        }
        report()
        for (step in System.getProperty("steps", "").split(";").map { it.trim() }.filter { it.isNotEmpty() }) {
            println("> $step")
            val words = step.split(Regex("\\s+"), 3)
            when (words[0]) {
                "whatsapp" -> installWhatsapp(app)
                "call" -> {
                    messenger.send("to.blend.mobile_app/${words[1]}".takeUnless { '/' in words[1] } ?: words[1],
                        MethodCall(words[2].substringBefore(' '), arguments(words[2].substringAfter(' ', ""))), printer)
                    shadowOf(activity.get()).nextStartedActivity?.let {
                        println("started: ${it.action} ${it.`package`} ${it.getStringExtra(Intent.EXTRA_TEXT)}")
                    }
                }
                "push" -> Robolectric.buildService(FCMCaptureService::class.java).create().get()
                    .onMessageReceived(if (step == "push null") RemoteMessage(null) else push(arguments(step.removePrefix("push")).mapValues { "${it.value}" }))
                "sdkpush" -> {
                    val config = MessagingSdk.instance!!.modules.filterIsInstance<PushModule>().single().config
                    val builder = NotificationCompat.Builder(app, "push")
                    config.notificationCallback!!.customizeNotification(NotificationPayload(), builder)
                    println("push small icon: 0x${Integer.toHexString(builder.build().smallIcon.resId)}")
                }
                "icon" -> switchIcon(words.getOrNull(1))
                "recording" -> {
                    val callbacks = ReflectionHelpers.callStaticMethod<Any>(Class.forName("android.view.ScreenRecordingCallbacks"), "getInstance")
                    val state = if (words[1] == "on") WindowManager.SCREEN_RECORDING_STATE_VISIBLE else WindowManager.SCREEN_RECORDING_STATE_NOT_VISIBLE
                    ReflectionHelpers.callInstanceMethod<Any>(callbacks, "notifyCallbacks", ClassParameter.from(Int::class.javaPrimitiveType, state))
                    shadowOf(Looper.getMainLooper()).idle()
                }
                "media" -> app.contentResolver.query(MediaStore.Files.getContentUri("external"),
                    arrayOf("relative_path", "_display_name", "_size"), null, null, null)!!.use {
                    while (it.moveToNext()) println("media: ${it.getString(0)}/${it.getString(1)} (${it.getLong(2)} bytes)")
                }
                "detach" -> activity.pause().stop().destroy()
                else -> println("unknown step")
            }
            report()
        }
    }

    private val printer = object : MethodChannel.Result {
        override fun success(result: Any?) = println("answer: $result")
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = println("error: $errorCode, $errorMessage")
        override fun notImplemented() = println("not implemented")
    }

    private fun arguments(text: String): Map<String, Any> = text.trim().split(Regex("\\s+(?=[\\w]+=)")).filter { it.isNotEmpty() }
        .associate { val value = it.substringAfter('='); it.substringBefore('=') to (if (value.startsWith("@")) File(value.drop(1)).readBytes() else value) }

    private fun switchIcon(alias: String?) {
        app.getSharedPreferences("BLEND_PRO_LAUNCHER_ICON", Context.MODE_PRIVATE).edit()
            .apply { if (alias == null) remove("launcher_icon") else putString("launcher_icon", alias) }.commit()
        val service = Robolectric.buildService(ChangeAppIconService::class.java).create().startCommand(0, 1).get()
        println("foreground: ${describe(shadowOf(service).lastForegroundNotification)}")
        service.onTaskRemoved(null)
        println("stopped itself: ${shadowOf(service).isStoppedBySelf}")
        for (name in listOf("BlendApp.Default", "BlendApp.Pro")) println("$name enabled: ${enabled(app, name)}")
    }

    private fun describe(n: Notification) = "${n.extras.getString(Notification.EXTRA_TITLE)} / " +
        "${n.extras.getString(Notification.EXTRA_TEXT)}, icon 0x${Integer.toHexString(n.smallIcon.resId)}, channel ${n.channelId}"

    companion object {
        /** A push as Firebase hands it over, with that data. */
        fun push(data: Map<String, String>) = RemoteMessage.Builder("blend@fcm.googleapis.com").setData(data).build()

        /** Sentry hands each report to [report] and drops it, so nothing is sent. */
        fun catchReports(report: (Throwable?) -> Unit) =
            Sentry.init { it.dsn = "http://key@localhost/1"; it.setBeforeSend { event, _ -> report(event.throwable); null } }

        /** WhatsApp's share screen, as the package manager sees it once the app is installed. */
        fun installWhatsapp(context: Context) {
            val component = ComponentName("com.whatsapp", "com.whatsapp.Share")
            shadowOf(context.packageManager).addActivityIfNotPresent(component)
            shadowOf(context.packageManager).addIntentFilterForActivity(component,
                IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("text/plain") })
        }

        /** An alias's state: the one set at run time, else the manifest's. */
        fun enabled(context: Context, alias: String): Boolean {
            val component = ComponentName(context, alias)
            return when (context.packageManager.getComponentEnabledSetting(component)) {
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED -> true
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED -> false
                else -> context.packageManager.getActivityInfo(component, PackageManager.MATCH_DISABLED_COMPONENTS).enabled
            }
        }
    }
}
