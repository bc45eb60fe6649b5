package com.bridelia.gateway.android.sdk.models

import java.io.Serializable

/**
 * The gateway's decrypted response; [clientTxnId] and [amount] are those of the request.
 */
data class TransactionResponsesModel(
    val status: String? = null,
    val clientTxnId: String? = null,
    val amount: String? = null
) : Serializable
