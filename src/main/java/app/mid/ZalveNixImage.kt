/*
 * One report image; MidModel.buildImageList copies each field into a map.
 */
package app.mid

data class ZalveNixImage(
    val base64EncodedImage: String,
    val comment: String,
    val width: Int,
    val height: Int
)
