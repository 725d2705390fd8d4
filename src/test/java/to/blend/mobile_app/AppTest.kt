/*
 * Robolectric tests that check how the app starts the messaging SDK, how it shapes the SDK's push
 * notifications, how FCMCaptureService forwards only pushes marked with the "intercom_push" key
 * and reports failures to Sentry, and how ChangeAppIconService switches the launcher alias. Tests
 * read posted notifications through a shadow of the NotificationManager, and helpers on Start
 * build pushes, catch Sentry reports and read each alias's enabled state.
 */
package to.blend.mobile_app

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import inapp.InAppMessagingModule
import io.sentry.Sentry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import payload.NotificationPayload
import push.PushModule
import sdk.MessagingSdk

/** Jobs 1-4: app start, push look, push capture and the launcher icon switch. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * JUnit makes a new instance for each test, so this field and the shadow below are fetched
     * again for every test.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Test
    fun appStartBuildsTheSdkFromTheStringResources() {
        // instance is set only by MessagingSdk.Builder.build(), so the !! fails this test if
        // starting the app never built the SDK.
        val sdk = MessagingSdk.instance!!
        assertEquals(listOf("YOUR_SITE_ID", "YOUR_API_KEY"), listOf(sdk.siteId, sdk.apiKey))
        // InAppMessagingModule is a data class, so equality compares its organization id; the
        // index checks also fix the order: in-app module first, push module second.
        assertEquals(InAppMessagingModule("YOUR_IN_APP_ORG_ID"), sdk.modules[0])
        assertTrue((sdk.modules[1] as PushModule).config.notificationCallback is PushConfig)
        assertTrue(sdk.autoTrackDeviceAttributes)
    }

    @Test
    fun pushLookGivesTheAppsPushIcon() {
        // single() fails if the SDK holds no push module or more than one.
        val push = MessagingSdk.instance!!.modules.filterIsInstance<PushModule>().single()
        val builder = NotificationCompat.Builder(app, "push")
        // The payload is empty, so the icon checked below can only come from what the callback
        // sets on the builder.
        push.config.notificationCallback!!.customizeNotification(NotificationPayload(), builder)
        // The notification posted for a forwarded push further down expects this same resource id.
        assertEquals(0x7f080131, builder.build().smallIcon.resId)
    }

    @Test
    fun pushCaptureHandsOnlyIntercomPushesOnAndReportsFailures() {
        val service = Robolectric.buildService(FCMCaptureService::class.java).create().get()
        service.onMessageReceived(Start.push(mapOf("title" to "Other")))
        // Neither data map holds the "intercom_push" key, so neither push may post anything.
        service.onMessageReceived(Start.push(emptyMap()))
        assertEquals(0, notifications.size())

        val reported = ArrayList<Throwable?>()
        Start.catchReports { reported.add(it) }
        // A RemoteMessage built from null has no data, and the service must turn the resulting
        // NullPointerException into exactly one Sentry report.
        service.onMessageReceived(RemoteMessage(null))
        Sentry.close()
        assertTrue(reported.single() is NullPointerException)

        service.onMessageReceived(Start.push(mapOf("intercom_push" to "1", "title" to "Hi", "body" to "New message")))
        // single() also proves that the earlier pushes posted nothing.
        val posted = notifications.allNotifications.single()
        assertEquals("Hi", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("New message", posted.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(0x7f080131, posted.smallIcon.resId)
    }

    private fun switchIcon(alias: String?): List<Boolean> {
        // With null nothing is written, so the service finds no stored alias.
        if (alias != null) {
            // commit() writes at once, so the service created next reads the new value.
            app.getSharedPreferences("BLEND_PRO_LAUNCHER_ICON", Context.MODE_PRIVATE).edit()
                .putString("launcher_icon", alias).commit()
        }
        val service = Robolectric.buildService(ChangeAppIconService::class.java).create().startCommand(0, 1).get()
        assertEquals("Switching Blend Launcher Icon",
            shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))
        // The service must stop itself when its task is removed.
        service.onTaskRemoved(null)
        assertTrue(shadowOf(service).isStoppedBySelf)
        // Gives [Default enabled, Pro enabled].
        return listOf(Start.enabled(app, "BlendApp.Default"), Start.enabled(app, "BlendApp.Pro"))
    }

    @Test
    fun iconSwitchEnablesTheStoredAliasOnly() {
        assertEquals(listOf(false, true), switchIcon("BlendApp.Pro"))
        // The second switch must undo the first, so only the alias stored last stays enabled.
        assertEquals(listOf(true, false), switchIcon("BlendApp.Default"))
    }

    @Test
    fun iconSwitchWithNothingStoredChangesNothing() {
        // With nothing stored, the manifest's states stay: Default enabled, Pro disabled.
        assertEquals(listOf(true, false), switchIcon(null))
    }
}
