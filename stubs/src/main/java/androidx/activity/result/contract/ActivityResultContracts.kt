// Stand-in for AndroidX Activity's ActivityResultContracts (androidx.activity, an AAR that Maven can't put on the
// class path): the contracts the code uses.
// - StartActivityForResult: launches the given Intent, returns an ActivityResult.
// - OpenDocumentTree: ACTION_OPEN_DOCUMENT_TREE (EXTRA_INITIAL_URI when given), returns the chosen tree's Uri on
//   RESULT_OK, else null.
// - PickVisualMedia / PickMultipleVisualMedia: the system photo picker (MediaStore.ACTION_PICK_IMAGES, API 33+ as
//   the framework here is), with the request's MIME type; the multiple one passes EXTRA_PICK_IMAGES_MAX and
//   returns the picked Uris (data and clip data), empty when nothing was picked.
package androidx.activity.result.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import androidx.activity.result.ActivityResult
import androidx.activity.result.PickVisualMediaRequest

class ActivityResultContracts private constructor() {

    class StartActivityForResult : ActivityResultContract<Intent, ActivityResult>() {
        override fun createIntent(context: Context, input: Intent): Intent = input

        override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult = ActivityResult(resultCode, intent)
    }

    open class OpenDocumentTree : ActivityResultContract<Uri?, Uri?>() {
        override fun createIntent(context: Context, input: Uri?): Intent {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
            if (input != null) {
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, input)
            }
            return intent
        }

        final override fun parseResult(resultCode: Int, intent: Intent?): Uri? =
            intent.takeIf { resultCode == Activity.RESULT_OK }?.data
    }

    open class PickVisualMedia : ActivityResultContract<PickVisualMediaRequest, Uri?>() {

        sealed interface VisualMediaType

        object ImageOnly : VisualMediaType

        override fun createIntent(context: Context, input: PickVisualMediaRequest): Intent =
            Intent(MediaStore.ACTION_PICK_IMAGES).apply { type = getVisualMimeType(input.mediaType) }

        final override fun parseResult(resultCode: Int, intent: Intent?): Uri? =
            intent.takeIf { resultCode == Activity.RESULT_OK }?.run { data ?: getClipDataUris(this).firstOrNull() }

        internal companion object {
            internal fun getVisualMimeType(input: VisualMediaType): String = when (input) {
                is ImageOnly -> "image/*"
            }

            internal fun getClipDataUris(intent: Intent): List<Uri> {
                val uris = LinkedHashSet<Uri>()
                intent.data?.let { uris.add(it) }
                val clipData = intent.clipData
                if (clipData != null) {
                    for (i in 0 until clipData.itemCount) {
                        clipData.getItemAt(i).uri?.let { uris.add(it) }
                    }
                }
                return ArrayList(uris)
            }
        }
    }

    open class PickMultipleVisualMedia(private val maxItems: Int) :
        ActivityResultContract<PickVisualMediaRequest, List<Uri>>() {

        override fun createIntent(context: Context, input: PickVisualMediaRequest): Intent =
            Intent(MediaStore.ACTION_PICK_IMAGES).apply {
                type = PickVisualMedia.getVisualMimeType(input.mediaType)
                putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxItems)
            }

        final override fun parseResult(resultCode: Int, intent: Intent?): List<Uri> =
            intent.takeIf { resultCode == Activity.RESULT_OK }?.let { PickVisualMedia.getClipDataUris(it) } ?: emptyList()
    }
}
