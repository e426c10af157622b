/*
 * Reads and writes a NotificationListContainer as a JSON object whose single key,
 * notification_list, holds an array that a nested Moshi list adapter turns into
 * StartupNotificationParams entries. The key is required and its value must not be null, while any
 * other keys are skipped.
 */
package com.telvator.bfglib.cache

import com.telvator.bfglib.startupsetting.StartupNotificationParams
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * A [JsonAdapter] for [NotificationListContainer].
 */
internal class NotificationListContainerJsonAdapter(moshi: Moshi) :
    JsonAdapter<NotificationListContainer>() {
  /**
   * For notification_list, selectName returns index 0 of these options; it returns -1 for any name
   * not listed.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("notification_list")

  private val listOfStartupNotificationParamsAdapter: JsonAdapter<List<StartupNotificationParams>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, StartupNotificationParams::class.java), emptySet(),
      "notificationList")

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("NotificationListContainer").append(')') }

  override fun fromJson(reader: JsonReader): NotificationListContainer {
    reader.beginObject()
    var notificationList: List<StartupNotificationParams>? = null
    while (reader.hasNext()) {
      // If the key appears twice, the later value replaces the earlier one.
      when (reader.selectName(options)) {
          0 -> {
              notificationList = listOfStartupNotificationParamsAdapter.fromJson(reader)
              if (notificationList == null) {
                  throw Util.unexpectedNull(
                      "notificationList", "notification_list", reader
                  )
              }
          }
          -1 -> {
              // Unknown name, skip it.
              reader.skipName()
              // skipValue consumes the whole value, including nested arrays or objects, so parsing
              // resumes at the next key.
              reader.skipValue()
          }
      }
    }
    reader.endObject()
    // An object without notification_list, such as {}, fails here with a missing-property error
    // instead of producing an empty list.
    return NotificationListContainer(
      notificationList = notificationList ?: throw Util.missingProperty("notificationList", "notification_list", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: NotificationListContainer?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("notification_list")
    listOfStartupNotificationParamsAdapter.toJson(writer, value_.notificationList)
    writer.endObject()
  }
}
