package com.bridelia.gateway.android.sdk.utils

import android.util.Log

/** The SDK's log, written through android.util.Log; `show` false leaves a line out. */
object Logger {

    private const val TAG = "BrideLiaGateway"

    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun debug(message: String, show: Boolean) {
        if (show) Log.d(TAG, message)
    }

    fun info(message: String, show: Boolean) {
        if (show) Log.i(TAG, message)
    }
}
