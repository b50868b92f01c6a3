// Stand-in for AndroidX Activity's PickVisualMediaRequest (androidx.activity, an AAR that Maven can't put on the
// class path): the input of the photo picker contracts, naming which media type to pick. Built, as in the real
// library, through the top-level function PickVisualMediaRequest(mediaType).
package androidx.activity.result

import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.ImageOnly
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.VisualMediaType

class PickVisualMediaRequest internal constructor() {
    // Always set by PickVisualMediaRequest(mediaType); ImageOnly is the only media type the code uses.
    var mediaType: VisualMediaType = ImageOnly
        internal set
}

fun PickVisualMediaRequest(mediaType: VisualMediaType): PickVisualMediaRequest =
    PickVisualMediaRequest().apply { this.mediaType = mediaType }
