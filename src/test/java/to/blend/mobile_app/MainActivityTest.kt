/*
 * Robolectric tests that drive MainActivity's channels as the Dart side would: calls go through
 * the engine's BinaryMessenger, and the tests check the answers, the started intents, what lands
 * in the media store, which paths reach the media scanner, and what the screen-recording listener
 * sends toward Dart. Each test sets up a new activity, so the engine and its plugins are attached
 * before the test body runs. The call helper turns every kind of reply into a one-element list.
 * The recording test drives the platform's ScreenRecordingCallbacks singleton by reflection, and
 * the @After hook clears that singleton after each test.
 */
package to.blend.mobile_app

import android.content.Intent
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.WindowManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File

/** Jobs 5-8: the channels that MainActivity answers, and the screen recording listener. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * setup() runs the activity through create, start and resume; onCreate makes the FlutterEngine
     * and passes it to configureFlutterEngine.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val messenger = activity.flutterEngine!!.dartExecutor.binaryMessenger
    /**
     * Loaded by name because the class is hidden from the public SDK.
     */
    private val recordingCallbacks = Class.forName("android.view.ScreenRecordingCallbacks")

    @After
    fun forgetRecordingCallbacks() {
        // Clearing the singleton means the next getInstance makes a fresh one, so callbacks
        // registered by an earlier test's activity are gone.
        ReflectionHelpers.setStaticField(recordingCallbacks, "sInstance", null)
    }

    private fun call(channel: String, method: String, arguments: Map<String, Any>? = null): List<Any?> {
        var answer = emptyList<Any?>()
        // The messenger calls the handler directly, so any answer given during the call is set
        // before the return; a handler that answered later would leave the list empty.
        messenger.send(channel, MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) { answer = listOf(result) }
            // Only the error code is kept, so a test compares codes such as "FAILED".
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = listOf(errorCode) }
            override fun notImplemented() { answer = listOf("notImplemented") }
        })
        return answer
    }

    @Test
    fun shareTextToWhatsappStartsTheSendIntentOnlyWhenInstalled() {
        // With checkActivities(true), starting an intent that no activity resolves throws, so the
        // share fails until the target package is registered.
        shadowOf(activity.application).checkActivities(true)
        assertEquals(listOf("FAILED_SHARE"), call(SHARE_CHANNEL, "shareTextToWhatsapp", mapOf("text" to "hi")))
        // This channel has no "shareText" handler.
        assertEquals(listOf("notImplemented"), call(SHARE_CHANNEL, "shareText", mapOf("text" to "hi")))

        // Registers the share activity with an ACTION_SEND filter for text/plain.
        Start.installWhatsapp(activity)
        assertEquals(listOf(true), call(SHARE_CHANNEL, "shareTextToWhatsapp", mapOf("text" to "hi")))
        // nextStartedActivity takes the intent that the successful share started.
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_SEND, "com.whatsapp", "hi"),
            listOf(sent.action, sent.`package`, sent.getStringExtra(Intent.EXTRA_TEXT)))
    }

    /**
     * Reads every row of the external files collection and keys its content by path: relative path
     * "Pictures/Blend Photos" and name "a.jpg" give "Pictures/Blend Photos/a.jpg".
     */
    private fun stored(): Map<String, String> {
        val stored = HashMap<String, String>()
        activity.contentResolver.query(MediaStore.Files.getContentUri("external"),
            arrayOf("_id", "relative_path", "_display_name"), null, null, null)!!.use {
            while (it.moveToNext()) {
                val uri = MediaStore.Files.getContentUri("external", it.getLong(0))
                // The stored bytes are read back whole and compared as text.
                stored["${it.getString(1)}/${it.getString(2)}"] =
                    String(activity.contentResolver.openInputStream(uri)!!.use { input -> input.readBytes() })
            }
        }
        return stored
    }

    @Test
    fun saveToGalleryStoresEachMediaTypeUnderAFreeName() {
        fun save(name: String, text: String, type: String) =
            call(STORAGE_CHANNEL, "saveToGallery", mapOf("fileName" to name, "bytes" to text.toByteArray(), "mediaType" to type))
        assertEquals(listOf(true), save("a.jpg", "one", "MediaType.image"))
        // The name is taken, so this save must go to a_1.jpg and leave "one" in a.jpg.
        assertEquals(listOf(true), save("a.jpg", "two", "MediaType.image"))
        assertEquals(listOf(true), save("v.mp4", "film", "MediaType.video"))
        // A gif is refused with "FAILED", and the map below proves nothing was stored for it.
        assertEquals(listOf("FAILED"), save("b.gif", "gif", "MediaType.gif"))
        assertEquals(mapOf("Pictures/Blend Photos/a.jpg" to "one", "Pictures/Blend Photos/a_1.jpg" to "two",
            "Movies/Blend Videos/v.mp4" to "film"), stored())
    }

    @Test
    fun saveToGalleryBelowApi29WritesThePublicFolder() {
        // SDK level P takes the path that writes the file into the public folder instead of the
        // media store.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        val answer = call(STORAGE_CHANNEL, "saveToGallery",
            mapOf("fileName" to "v.mp4", "bytes" to byteArrayOf(1, 2), "mediaType" to "MediaType.video"))
        // Restored before any assertion, so a failing check can't leave the lowered level for
        // later tests.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM)
        assertEquals(listOf(true), answer)
        assertArrayEquals(byteArrayOf(1, 2),
            File(Environment.getExternalStoragePublicDirectory("Movies/Blend Videos"), "v.mp4").readBytes())
    }

    @Test
    fun refreshMediaScansThePathAndFailsWithoutOne() {
        // The answer echoes the path that was handed to the scanner.
        assertEquals(listOf("/sdcard/a.jpg"), call(STORAGE_CHANNEL, "refreshMedia", mapOf("path" to "/sdcard/a.jpg")))
        assertEquals(setOf("/sdcard/a.jpg"), ShadowMediaScannerConnection.getSavedPaths())
        // With no "path" argument the call fails.
        assertEquals(listOf("FAILED"), call(STORAGE_CHANNEL, "refreshMedia", emptyMap()))
    }

    @Test
    fun screenRecordingStateReachesDartUntilDetached() {
        fun record(state: Int) {
            val instance = ReflectionHelpers.callStaticMethod<Any>(recordingCallbacks, "getInstance")
            ReflectionHelpers.callInstanceMethod<Any>(instance, "notifyCallbacks", ClassParameter.from(Int::class.javaPrimitiveType, state))
            // Callbacks run on the main executor, so the main looper is idled to deliver them.
            shadowOf(Looper.getMainLooper()).idle()
        }
        record(WindowManager.SCREEN_RECORDING_STATE_VISIBLE)
        // Destroying the activity detaches the engine's plugins, which must unregister the
        // recording callback.
        controller.pause().stop().destroy()
        val instance = ReflectionHelpers.callStaticMethod<Any>(recordingCallbacks, "getInstance")
        assertEquals(0, ReflectionHelpers.getField<Map<*, *>>(instance, "mCallbacks").size)
        record(WindowManager.SCREEN_RECORDING_STATE_NOT_VISIBLE)
        // The first "false" is the state read when the listener was attached, then "true" from the
        // report; the report made after detaching must not arrive.
        assertEquals(listOf("onScreenRecordingChanged(false)", "onScreenRecordingChanged(true)"),
            messenger.sentToDart.map { "${it.second}" })
    }
}
