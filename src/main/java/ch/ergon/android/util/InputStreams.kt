package ch.ergon.android.util

import java.io.File
import java.io.InputStream

/**
 * Copies the whole stream into [file], replacing what it held, and closes the stream.
 */
fun InputStream.writeToFile(file: File) {
    use { input -> file.outputStream().use { output -> input.copyTo(output) } }
}
