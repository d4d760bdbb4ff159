/*
 * Logs under one tag and writes and reads text files in the app's files directory, resolved
 * through App.context. Names passed to atomicWrite and read are relative to that directory.
 */
package uk.talvaro.dadjokes.utils

import android.util.Log

import com.google.common.io.Files

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.UUID

import uk.talvaro.dadjokes.global.App

object Util {
  private var APP_TAG: String? = "Foundations"

  @JvmOverloads
  fun log(message: String, e: Throwable? = null) {
    Log.d(APP_TAG, message, e)
  }

  // Writes to a temporary file when the target already exists, then moves it into place.
  fun atomicWrite(filename: String, data: String) {
    var file = File(App.context.filesDir, filename)
    if (file.exists()) {
      // The existing file stays untouched until the new bytes are fully written under a random
      // UUID name.
      file = File(App.context.filesDir, UUID.randomUUID().toString())
    }
    try {
      val bytes = data.toByteArray()
      Files.write(bytes, file)
      val destination = File(App.context.filesDir, filename)
      // A new file was written straight to its target, so nothing needs moving.
      if (file != destination) {
        destination.delete()
        file.renameTo(destination)
      }
    } catch (e: IOException) {
      // The error is only logged, so callers get no signal that the write failed.
      log("Write failed.", e)
    }
  }

  fun read(filePath: String): String {
    val file = File(App.context.filesDir, filePath)
    // A missing file throws FileNotFoundException to the caller.
    val fileInputStream = FileInputStream(file)
    val text = convertStreamToString(fileInputStream)
    fileInputStream.close()
    return text
  }

  private fun convertStreamToString(inputStream: InputStream): String {
    val reader = BufferedReader(InputStreamReader(inputStream))
    val buf = StringBuilder()
    var line: String? = reader.readLine()
    while (line != null) {
      // readLine drops line endings and each line gets "\n" back, so "a\r\nb" becomes "a\nb\n".
      buf.append(line).append("\n")
      line = reader.readLine()
    }
    reader.close()
    return buf.toString()
  }
}
