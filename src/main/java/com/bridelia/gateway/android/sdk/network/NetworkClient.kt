package com.bridelia.gateway.android.sdk.network

/**
 * Holds the URLs that the SDK's requests go to.
 */
object NetworkClient {

    private var baseUrl = ""
    private var apiUrl = ""
    private var prodUrl = ""

    fun setBaseUrl(url: String) {
        baseUrl = url
    }

    fun getBaseUrl(): String = baseUrl

    fun setApiUrl(url: String) {
        apiUrl = url
    }

    fun getApiUrl(): String = apiUrl

    fun setProdUrl(url: String) {
        prodUrl = url
    }

    fun getProdUrl(): String = prodUrl
}
