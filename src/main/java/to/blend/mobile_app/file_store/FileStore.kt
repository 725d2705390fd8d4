/*
 * Saves image and video bytes received over a Flutter method channel into shared Pictures and
 * Movies folders, and asks the media scanner to index files. The channel-facing methods read their
 * arguments from the MethodCall and reply through the Result with a success value or a FAILED
 * error. On Android Q and later, writes go through MediaStore: a free display name is found by
 * querying existing rows, a row is inserted with metadata, and the bytes are streamed to the
 * returned URI. Below Q, files are written straight into the public external directory and then
 * scanned.
 */
package to.blend.mobile_app.file_store

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.URLConnection

/**
 * Appended to the standard Pictures directory name to form the image folder. It serves as the
 * MediaStore RELATIVE_PATH and, below Q, as the path under the public directory.
 */
const val BLEND_PHOTOS_DIR_SUFFIX = "/Blend Photos"
const val BLEND_VIDEOS_DIR_SUFFIX = "/Blend Videos"

/**
 * Holds no state, so one instance can serve every call.
 */
class FileStore {
    fun refreshMedia(activity: Activity, call: MethodCall, result: MethodChannel.Result) {
        try {
            // A missing path argument throws here and is reported through the catch as FAILED.
            val path = call.argument<String>("path")!!
            val file = File(path)
            val applicationContext = activity.applicationContext
            // Below Q the scan-file broadcast is sent. From Q on, MediaScannerConnection scans the
            // path with a MIME type guessed from the name, which can be null for an unknown
            // extension.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                applicationContext.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
            } else {
                MediaScannerConnection.scanFile(
                        applicationContext, arrayOf(file.toString()),
                        arrayOf(URLConnection.guessContentTypeFromName(file.name)), null
                )
            }
            // Replies with the path without waiting for the scan, since no completion callback is
            // passed and the broadcast is asynchronous.
            result.success(file.path)
        } catch (e: Exception) {
            result.error("FAILED", "Failed to refresh path", e.toString())
        }
    }

    /**
     * A false return from addToGallery becomes a FAILED error with no details. A thrown exception
     * becomes FAILED with its text as the message.
     */
    fun saveToGallery(activity: Activity, call: MethodCall, result: MethodChannel.Result) {
        val fileName = call.argument<String>("fileName")!!
        val bytes = call.argument<ByteArray>("bytes")!!
        val mediaType = call.argument<String>("mediaType")!!
        try {
            val success = addToGallery(activity, fileName, bytes, mediaType)
            if (success) {
                result.success(true)
            } else {
                result.error("FAILED", "Failed to store", null)
            }
        } catch (e: Exception) {
            result.error("FAILED", e.toString(), null)
        }
    }

    @Throws(IOException::class)
    fun addToGallery(activity: Activity, fileName: String, bytes: ByteArray, mediaType: String): Boolean {
        // Only these two exact strings are accepted. Any other value throws, and saveToGallery
        // reports it as FAILED.
        // Returns false when the MediaStore insert or open returns null, so nothing was written.
        return when (mediaType) {
            "MediaType.video" -> saveVideo(activity, fileName, bytes)
            "MediaType.image" -> saveImage(activity, fileName, bytes)
            else -> throw IllegalStateException("Unknown mediaType :$mediaType")
        }
    }

    @Throws(IOException::class)
    private fun saveImage(activity: Activity, fileName: String, bytes: ByteArray): Boolean {
        val contentResolver = activity.contentResolver
        val relativeLocation = Environment.DIRECTORY_PICTURES + BLEND_PHOTOS_DIR_SUFFIX
        // Below Q the bytes go straight to the public folder, overwriting any same-named file
        // instead of picking a numbered name. True is returned because failures there surface as
        // exceptions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            saveFileWithoutMediaStore(activity, relativeLocation = relativeLocation, fileName, bytes)
            return true
        }
        // Picks a name not yet used in this folder, e.g. photo_1.jpg when photo.jpg already
        // exists.
        val validFilename = validateFileExistenceWithContentResolver(fileName, relativeLocation, contentResolver, FileType.IMAGE)

        val contentValues = ContentValues().apply {
            val mimeType = URLConnection.guessContentTypeFromName(validFilename)
            put(MediaStore.Images.Media.DISPLAY_NAME, validFilename)
            put(MediaStore.Images.Media.TITLE, validFilename)
            put(MediaStore.Images.Media.MIME_TYPE, mimeType)
            // MediaStore date columns are in seconds, so milliseconds are divided by 1000, e.g.
            // 1500 ms becomes 1 s.
            put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
            put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000)
            put(MediaStore.Images.Media.SIZE, bytes.size)
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation)
        }
        // insert returns null if the provider refuses the row, and the null then carries through
        // to a false return.
        val uri: Uri? = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        val fos: OutputStream? = uri?.let { contentResolver.openOutputStream(it) }
        // use closes the stream even if write throws. Its Unit result is non-null, so the
        // comparison is true exactly when a stream was opened.
        return fos?.use { it.write(bytes) } != null
    }

    @Throws(IOException::class)
    private fun saveVideo(activity: Activity, fileName: String, bytes: ByteArray): Boolean {
        val contentResolver = activity.contentResolver
        val relativeLocation = Environment.DIRECTORY_MOVIES + BLEND_VIDEOS_DIR_SUFFIX
        // The MIME type is guessed from the requested name, while saveImage uses the deduplicated
        // one. The numbered name keeps the same extension, so both give the same guess.
        val mimeType = URLConnection.guessContentTypeFromName(fileName)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            saveFileWithoutMediaStore(activity, relativeLocation = relativeLocation, fileName, bytes)
            return true
        }
        val validFileName = validateFileExistenceWithContentResolver(fileName, relativeLocation, contentResolver, FileType.VIDEO)
        val contentValues = ContentValues().apply {
            put(MediaStore.Video.Media.DISPLAY_NAME, validFileName)
            put(MediaStore.Video.Media.TITLE, validFileName)
            put(MediaStore.Video.Media.MIME_TYPE, mimeType)
            put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
            put(MediaStore.Video.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000)
            put(MediaStore.Video.Media.SIZE, bytes.size)
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation)
        }
        // Same insert-then-write sequence as saveImage, against the video collection.
        val uri: Uri? = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues)
        val fos: OutputStream? = uri?.let { contentResolver.openOutputStream(it) }
        return fos?.use { it.write(bytes) } != null
    }

    @Throws(IOException::class)
    private fun saveFileWithoutMediaStore(activity: Activity, relativeLocation: String, fileName: String, bytes: ByteArray) {
        // Resolves under the shared external storage root, e.g. Movies/Blend Videos/clip.mp4.
        val file = File(Environment.getExternalStoragePublicDirectory(relativeLocation), fileName)
        // Creates the whole folder chain on first use.
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        // append=false truncates any existing file of the same name.
        val fos = FileOutputStream(file, false)
        fos.use { it.write(bytes) }
        val mimeType = URLConnection.guessContentTypeFromName(fileName)
        // Makes the new file visible to gallery apps. No callback is given, so this returns before
        // the scan completes.
        MediaScannerConnection.scanFile(activity.applicationContext, arrayOf(file.path), arrayOf(mimeType), null)
    }

    /**
     * Returns the file's own name if it does not exist. Otherwise it returns the first of name_1
     * to name_100, with the same extension, that is absent from the same directory. If all of
     * those are taken, it falls back to the original name.
     */
    private fun validateFileExistence(filePath: File): String {
        if (!filePath.exists()) return filePath.name
        val filename = filePath.nameWithoutExtension
        val extension = filePath.extension
        (1..100).forEach {
            val newFilename = "${filename}_$it.$extension"
            if (!File(filePath.parent, newFilename).exists()) {
                return newFilename
            }
        }
        return filePath.name
    }

    /**
     * Same numbering as validateFileExistence, but checked against MediaStore rows. For example,
     * if photo.jpg and photo_1.jpg are taken, photo_2.jpg is returned. If all 100 are taken, the
     * original name is returned and the insert goes ahead with it.
     */
    private fun validateFileExistenceWithContentResolver(displayName: String, relativePath: String, contentResolver: ContentResolver, fileType: FileType): String {
        if (!doesFileExist(displayName, relativePath, contentResolver, fileType)) {
            return displayName
        }
        val extension = displayName.substringAfterLast(".")
        val filename = displayName.substringBeforeLast(".")
        (1..100).forEach {
            val newFilename = "${filename}_$it.$extension"
            if (!doesFileExist(newFilename, relativePath, contentResolver, fileType)) {
                return newFilename
            }
        }
        return displayName
    }

    /**
     * Returns the content URI of the first row in the image or video collection whose relative
     * path contains relativePath and whose display name matches, or null when none does.
     */
    private fun getAssetUri(displayName: String, relativePath: String, contentResolver: ContentResolver, fileType: FileType): Uri? {
        val projection = arrayOf(
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.RELATIVE_PATH,
                MediaStore.Files.FileColumns.DISPLAY_NAME
        )
        val uri = when (fileType) {
            FileType.VIDEO -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            FileType.IMAGE -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
        // The % on both sides makes the path a substring match. SQLite's LIKE ignores ASCII case,
        // so Photo.JPG clashes with photo.jpg.
        val selection = "${MediaStore.Files.FileColumns.RELATIVE_PATH} LIKE ? AND ${MediaStore.Files.FileColumns.DISPLAY_NAME} LIKE ?"
        val selectionArgs = arrayOf("%$relativePath%", displayName)
        val cursor = contentResolver.query(uri,
                projection,
                selection,
                selectionArgs,
                null
        )!!

        // No match: close the cursor and report absence.
        if (!cursor.moveToFirst()) {
            cursor.close()
            return null
        }
        val columnIndexID = cursor.getColumnIndex(projection[0])
        val id = cursor.getLong(columnIndexID)
        cursor.close()

        // Appends the row ID to the collection URI, e.g. ID 42 gives the collection URI followed
        // by /42.
        return Uri.parse(uri.toString() + "/" + id)
    }

    /**
     * A matching row counts as existing only if its content opens; the stream is closed at once.
     */
    private fun doesFileExist(displayName: String, relativePath: String, contentResolver: ContentResolver, type: FileType): Boolean {
        val uri = getAssetUri(displayName, relativePath, contentResolver, type)
        val inputStream = try {
            uri?.let { contentResolver.openInputStream(it) }?.apply { close() }
        } catch (e: IOException) {
            // An IOException while opening still counts as existing, so that name is skipped.
            return true
        }
        return inputStream != null
    }

}
