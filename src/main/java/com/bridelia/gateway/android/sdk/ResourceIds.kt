package com.bridelia.gateway.android.sdk

/** Ids of the views in the SDK's layouts that its code looks up. */
object ResourceIds {
    val merchant_name_initials_image = R.id.merchant_name_initials_image
    val merchant_name_initials = R.id.merchant_name_initials
}
