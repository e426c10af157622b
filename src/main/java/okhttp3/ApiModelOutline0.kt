/*
 * Static forwarders to platform exception constructors and a ClassValue lookup; each passes its
 * arguments through unchanged and returns the result.
 */
package okhttp3

import java.nio.file.FileSystemException
import java.nio.file.NoSuchFileException

/**
 * Outlined calls to platform API constructors and methods.
 */
class ApiModelOutline0 {
  companion object {
    @JvmStatic
    fun noOp() {}

    @JvmStatic
    fun createFileSystemException(file: String?, other: String?, reason: String?): FileSystemException = FileSystemException(file, other, reason)

    @JvmStatic
    fun createNoSuchFileException(file: String?, other: String?, reason: String?): NoSuchFileException = NoSuchFileException(file, other, reason)

    /**
     * ClassValue.get computes the value for type on the first lookup and returns that cached value
     * on later calls.
     */
    @JvmStatic
    fun getCachedValue(cache: java.lang.ClassValue<*>, type: Class<*>?): Any? = cache.get(type)

  }
}
