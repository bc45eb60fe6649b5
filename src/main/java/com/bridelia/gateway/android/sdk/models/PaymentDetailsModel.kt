package com.bridelia.gateway.android.sdk.models

/**
 * The merchant's payment details as the gateway sends them.
 *
 * [requestAmount] is kept as its text, so that it gives an exact BigDecimal.
 */
data class PaymentDetailsModel(
    val aes_api_key: String? = null,
    val aes_api_iv: String? = null,
    val requestAmount: String? = null,
    val roundOffFlag: Boolean? = null,
    val isClientLogoFlag: Boolean? = null,
    val clientLogo: String? = null
)
