/*
 * Converts AppsFlyerConfig to and from a JSON object keyed by is_enabled and click_domains, both
 * of which may be null. While reading, it records in a bit mask which keys appeared. When both
 * appeared it calls the normal constructor; otherwise it calls, through reflection, the
 * constructor variant that takes the mask and substitutes parameter defaults for the absent keys.
 */
package com.telvator.bfglib.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A [JsonAdapter] for [AppsFlyerConfig].
 */
internal class AppsFlyerConfigJsonAdapter(moshi: Moshi) : JsonAdapter<AppsFlyerConfig>() {
  private val options: JsonReader.Options = JsonReader.Options.of("is_enabled", "click_domains")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "_isEnabled")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.javaObjectType), emptySet(),
      "_clickDomains")

  /**
   * Cached after the first reflective lookup so later reads skip getDeclaredConstructor; a
   * concurrent first lookup just repeats the search.
   */
  @Volatile private var constructorRef: Constructor<AppsFlyerConfig>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("AppsFlyerConfig").append(')') }

  override fun fromJson(reader: JsonReader): AppsFlyerConfig {
    var _isEnabled: Boolean? = null
    var _clickDomains: List<String>? = null
    // All bits start set; bit 0 is cleared when is_enabled is read and bit 1 when click_domains is
    // read, even if the value is JSON null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
          0 -> {
              _isEnabled = nullableBooleanAdapter.fromJson(reader)
              mask0 = mask0 and 1.inv()
          }
          1 -> {
              _clickDomains = nullableListOfStringAdapter.fromJson(reader)
              mask0 = mask0 and 2.inv()
          }
          -1 -> {
              // Unknown name, skip it.
              reader.skipName()
              reader.skipValue()
          }
      }
    }
    reader.endObject()
    // 0xfffffffc is -1 with both low bits cleared; for input holding only is_enabled the mask is
    // 0xfffffffe, so the else branch runs and _clickDomains takes its default.
    if (mask0 == 0xfffffffc.toInt()) {
      return AppsFlyerConfig(
          _isEnabled = _isEnabled,
          _clickDomains = _clickDomains
      )
    } else {
      val localConstructor: Constructor<AppsFlyerConfig>? = this.constructorRef
      val constructor = localConstructor ?: AppsFlyerConfig::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
      return constructor.newInstance(_isEnabled,
          _clickDomains, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: AppsFlyerConfig?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("is_enabled")
    nullableBooleanAdapter.toJson(writer, value_._isEnabled)
    writer.name("click_domains")
    nullableListOfStringAdapter.toJson(writer, value_._clickDomains)
    writer.endObject()
  }
}
