/*
 * Holds AppsFlyer settings whose stored fields stay nullable, so an absent setting can be told
 * apart from an explicit one, while callers read non-null values through the getters.
 */
package com.telvator.bfglib.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Holds the AppsFlyer configuration parameters
 */
@JsonClass(generateAdapter = true)
data class AppsFlyerConfig(
        @Json(name=IS_ENABLED)
        internal var _isEnabled: Boolean? = null,
        @Json(name= CLICK_DOMAINS)
        internal var _clickDomains: List<String>? = null) {

    val isEnabled: Boolean
        get() {
            return _isEnabled ?: false
        }

    val clickDomains: List<String>
        get() {
            return _clickDomains ?: listOf()
        }

    /**
     * Only settings present in the override replace current ones; for example, an override with
     * is_enabled true and no click_domains keeps the existing domain list.
     */
    fun applyOverrideValues(appsFlyerOverride: AppsFlyerConfig) {
        appsFlyerOverride._isEnabled?.let {
            _isEnabled = it
        }
        appsFlyerOverride._clickDomains?.let {
            _clickDomains = it
        }
    }

    companion object {
        const val SECTION_NAME : String            = "appsflyer"
        const val IS_ENABLED : String              = "is_enabled"
        const val CLICK_DOMAINS : String           = "click_domains"
        const val APPSFLYER_VENDOR_NAME: String = "appsflyer"
    }
}
