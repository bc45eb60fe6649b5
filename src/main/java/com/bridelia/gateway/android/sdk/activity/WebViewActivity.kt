package com.bridelia.gateway.android.sdk.activity

import android.app.Activity
import android.content.Intent
import com.bridelia.gateway.android.sdk.models.TransactionResponsesModel

/**
 * The payment page. It hands the gateway's response back to the app that started it,
 * as the extra [EXTRA_TRANSACTION_RESPONSE] of its result.
 */
class WebViewActivity : Activity() {

    private var transactionResponse: TransactionResponsesModel? = null

    fun saveTransactionResponse(response: TransactionResponsesModel) {
        transactionResponse = response
    }

    fun getTransactionResponse(): TransactionResponsesModel? = transactionResponse

    fun onResponseParsed() {
        setResult(RESULT_OK, resultData())
    }

    fun onPaymentSuccess() {
        setResult(RESULT_OK, resultData())
        finish()
    }

    fun onPaymentFailed() {
        setResult(RESULT_CANCELED, resultData())
        finish()
    }

    private fun resultData() = Intent().putExtra(EXTRA_TRANSACTION_RESPONSE, transactionResponse)

    companion object {
        const val EXTRA_TRANSACTION_RESPONSE = "transaction_response"
    }
}
