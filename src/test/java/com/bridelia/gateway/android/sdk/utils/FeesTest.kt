package com.bridelia.gateway.android.sdk.utils

import com.bridelia.gateway.android.sdk.models.ActiveMapping
import com.bridelia.gateway.android.sdk.models.FeeList
import com.bridelia.gateway.android.sdk.models.PaymentDetailsModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

/** Fees and totals, each against a figure worked out by hand. */
@RunWith(RobolectricTestRunner::class)
class FeesTest {

    private val forwarded = ActiveMapping(feeForward = "Yes")

    private fun assertFees(fee: FeeList, model: PaymentDetailsModel, charges: String, total: String) {
        assertEquals(BigDecimal(charges), PaymentUtils.computeCharges(fee, model))
        assertEquals(BigDecimal(total), PaymentUtils.computeTotalAmount(fee, model, forwarded))
    }

    @Test
    fun fixedCharges_addAFixedGstOnce() {
        // 10 + 1.80 GST, and 5 + 1.80 GST
        val fee = FeeList(
            convchargesType = "fixed", convcharges = 10.0, isTaxApplicableConvcharges = true,
            endPointchargesTypes = "Fixed", endPointcharge = 5.0, isTaxApplicableEndpointcharges = true,
            gstType = "fixed", gst = 1.8
        )
        assertFees(fee, PaymentDetailsModel(requestAmount = "100.10"), "18.60", "118.70")
    }

    @Test
    fun percentageCharges_roundUpToCentsAndAddAPercentageGst() {
        // 2 % of 100.10 = 2.002 -> 2.01, + 18 % = 2.3718 -> 2.38;
        // 1 % of 100.10 = 1.001 -> 1.01, + 18 % = 1.1918 -> 1.20
        val fee = FeeList(
            convchargesType = "percentage", convcharges = 2.0, isTaxApplicableConvcharges = true,
            endPointchargesTypes = "percentage", endPointcharge = 1.0, isTaxApplicableEndpointcharges = true,
            gstType = "percentage", gst = 18.0
        )
        assertFees(fee, PaymentDetailsModel(requestAmount = "100.10"), "3.58", "103.68")
        // Round off takes the total up to a whole amount
        assertEquals(
            BigDecimal("104.0"),
            PaymentUtils.computeTotalAmount(fee, PaymentDetailsModel(requestAmount = "100.10", roundOffFlag = true), forwarded)
        )
    }

    @Test
    fun exactCents_stayAndGstIsLeftOutWhereItDoesNotApply() {
        // 2 % of 55 is exactly 1.10
        val fee = FeeList(convchargesType = "percentage", convcharges = 2.0, gstType = "fixed", gst = 1.8)
        assertFees(fee, PaymentDetailsModel(requestAmount = "55.00"), "1.10", "56.10")
    }

    @Test
    fun feesNotForwarded_leaveTheRequestAmountAsItIs() {
        val fee = FeeList(convchargesType = "fixed", convcharges = 10.0)
        assertEquals(
            BigDecimal("100.10"),
            PaymentUtils.computeTotalAmount(fee, PaymentDetailsModel(requestAmount = "100.10"), ActiveMapping(feeForward = "No"))
        )
    }
}
