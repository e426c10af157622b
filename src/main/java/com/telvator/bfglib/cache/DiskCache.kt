/*
 * Persists one cache object per file name as UTF-8 JSON in the app's private files, using a Moshi
 * adapter for the class passed in. Both writeToDisk and readFromDisk fetch the Context from
 * ManagerWrapper on every call, so they only do any work once that wrapper holds a base context;
 * otherwise they log and give up. Every failure is logged and ends in an early return or a null
 * result instead of an exception reaching the caller.
 */
package com.telvator.bfglib.cache

import android.content.Context
import com.telvator.bfglib.bfgutils.bfgLog
import com.telvator.bfglib.wrappers.ManagerWrapper
import com.telvator.bfglib.wrappers.UtilsWrapper
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.nio.charset.Charset

/**
 * A utility class which handles reading and writing [CacheObject] to persistent storage in the
 * system's app-specific storage.
 */
open class DiskCache<T: CacheObject>(
        private val cacheName: String,
        private val clazz: Class<T>
) {
    private val tag = DiskCache::class.java.simpleName

    /**
     * Serialises the object first, then replaces the whole file named cacheName; MODE_PRIVATE
     * truncates any earlier contents rather than appending to them.
     */
    fun writeToDisk(objectToWrite: T) {
        val context: Context? = ManagerWrapper.instance.baseContext
        if(context == null) {
            bfgLog.e(tag, "Can't write to cache $cacheName because our " +
                    "context is null - has the SDK been initialized?")
            return
        }
        val jsonData = convertObjectToJSONString(objectToWrite)
        if (jsonData == null) {
            bfgLog.e(tag, "Couldn't convert to JSON data for cache $cacheName")
            return
        }
        try {
            val outputStream = context.openFileOutput(cacheName, Context.MODE_PRIVATE)
            val outputStreamWriter = OutputStreamWriter(outputStream, "UTF-8")
            try {
                outputStreamWriter.write(jsonData)
            } finally {
                // Closing the writer first flushes its buffered characters into the stream before
                // the stream itself is closed.
                outputStreamWriter.close()
                outputStream.close()
            }
        } catch (e: IOException) {
            bfgLog.e(tag, "Couldn't read file for cache: $cacheName")
        }
    }

    fun readFromDisk(): T? {
        val context: Context? = ManagerWrapper.instance.baseContext
        if(context == null) {
            bfgLog.e(tag, "Can't read from cache $cacheName because our " +
                    "context is null - has the SDK been initialized?")
            return null
        }
        val inputStream: FileInputStream
        val fileContents : String
        try {
            // A missing file raises FileNotFoundException, which is an IOException, so a cache
            // that was never written is only reported at debug level and yields null.
            inputStream = context.openFileInput(cacheName)
            val contentsBytes = UtilsWrapper.instance.dataFromInputStream(inputStream, 1024)
            fileContents = String(contentsBytes, Charset.forName("UTF-8"))
        } catch (e: IOException) {
            bfgLog.debug(tag, "Unable to find the $cacheName cache")
            return null
        }
        val objectRead: T? = convertJSONStringToObject(fileContents)
        if(objectRead == null) {
            bfgLog.e(tag, "Unable to parse cache $cacheName after reading it from file.")
        }
        // Defaults are filled in only on a successfully parsed object; after a parse failure null
        // is returned unchanged.
        objectRead?.populateMissingValuesWithDefaults()
        return objectRead
    }

    private fun convertJSONStringToObject(jsonString: String): T? {
        val moshi = Moshi.Builder().build()
        val jsonAdapter = moshi.adapter(clazz)
        // Malformed JSON surfaces as an IOException and a type mismatch as JsonDataException, and
        // both map to null; the JSON literal null also yields null here.
        return try {
            jsonAdapter.fromJson(jsonString)
        }
        catch (e: IOException) {
            null
        }
        catch (e: JsonDataException) {
            null
        }
    }

    private fun convertObjectToJSONString(objectToConvert: T): String? {
        val moshi = Moshi.Builder().build()
        val jsonAdapter = moshi.adapter(clazz)
        return try {
            jsonAdapter.toJson(objectToConvert)
        }
        catch (e: Exception) {
            null
        }
    }
}
