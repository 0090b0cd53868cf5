/*
 * File helpers: a streamed MD5 digest and recursive deletion.
 */
package com.fentera.baselibrary.bus

import java.io.File
import java.security.MessageDigest

object FileUtils {

    /** The file's MD5 as 32 lower-case hex digits. */
    fun getFileMd5(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        // Reads in 8 KB chunks, so the whole file is never held in memory. use closes the stream
        // even if a read throws.
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val len = input.read(buffer)
                if (len == -1) break
                digest.update(buffer, 0, len)
            }
        }
        // Each byte becomes two hex digits, and %02x keeps the leading zero, so byte 0x0A gives
        // "0a".
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /** Deletes the file, or the folder with everything in it; a null or missing path does nothing. */
    fun deleteFile(path: String?) {
        if (path != null) {
            File(path).deleteRecursively()
        }
    }
}
