package com.bridelia.gateway.android.sdk.models

/** The merchant's active fee mapping; [feeForward] "No" leaves the fees to the merchant. */
data class ActiveMapping(
    val feeForward: String? = null
)
