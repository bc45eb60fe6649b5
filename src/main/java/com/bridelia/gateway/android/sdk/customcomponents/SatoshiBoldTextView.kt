package com.bridelia.gateway.android.sdk.customcomponents

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

/** A bold TextView. */
class SatoshiBoldTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    init {
        setTypeface(typeface, Typeface.BOLD)
    }
}
