package com.bridelia.gateway.android.sdk

/** Ids of the colours in res/values/colors.xml that the SDK's code uses. */
object ColorResources {
    val bridelia_background_white = R.color.bridelia_background_white
}
