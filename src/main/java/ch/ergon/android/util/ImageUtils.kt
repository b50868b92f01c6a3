package ch.ergon.android.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * Pictures picked by the user, made small enough to send.
 */
object ImageUtils {
    /**
     * Decodes the picture at [uri], scaled down to fit [maxWidth] x [maxHeight] with its aspect
     * ratio kept; null when it can't be decoded.
     */
    @Throws(IOException::class)
    fun decodeScaled(context: Context, uri: Uri, maxWidth: Int, maxHeight: Int): Bitmap? {
        val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            ?: return null
        val scale = minOf(maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height, 1f)
        if (scale >= 1f) return bitmap
        return Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
    }

    /** The picture as JPEG, Base64-encoded without line breaks. */
    fun toBase64(bitmap: Bitmap): String {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }
}
