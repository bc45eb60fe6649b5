package com.bridelia.gateway.android.sdk

import java.util.UUID

/**
 * The SDK's settings, set by the app before a payment starts.
 */
object BrideLiaGateway {

    private var gatewayUrl = ""
    private var stagingUrl = ""
    private var prodUrl = ""
    private var imagesDownloaded = false

    fun setGatewayUrl(url: String) {
        gatewayUrl = url
    }

    fun getGatewayUrl(): String = gatewayUrl

    fun setStagingUrl(url: String) {
        stagingUrl = url
    }

    fun getStagingUrl(): String = stagingUrl

    fun setProdUrl(url: String) {
        prodUrl = url
    }

    fun getProdUrl(): String = prodUrl

    /**
     * Marks whether the payment images stand in the app's `filesDir` as `<name>.png`.
     */
    fun setImagesDownloaded(downloaded: Boolean) {
        imagesDownloaded = downloaded
    }

    fun areImagesDownloaded(): Boolean = imagesDownloaded

    /** A new random client transaction id. */
    fun getRandomId(): String = UUID.randomUUID().toString().replace("-", "")
}
