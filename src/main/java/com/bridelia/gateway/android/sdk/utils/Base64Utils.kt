package com.bridelia.gateway.android.sdk.utils

import android.util.Base64

object Base64Utils {

    /** Base64 text of [bytes], with no line breaks. */
    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
}
