package com.bridelia.gateway.android.sdk.models

/**
 * One fee option: its conversion and endpoint charges, each "fixed" or "percentage",
 * and the GST on them.
 */
data class FeeList(
    val convchargesType: String? = null,
    val convcharges: Double = 0.0,
    val isTaxApplicableConvcharges: Boolean = false,
    val endPointchargesTypes: String? = null,
    val endPointcharge: Double = 0.0,
    val isTaxApplicableEndpointcharges: Boolean = false,
    val gstType: String? = null,
    val gst: Double = 0.0
)
