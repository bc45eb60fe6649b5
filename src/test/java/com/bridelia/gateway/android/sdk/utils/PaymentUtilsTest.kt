package com.bridelia.gateway.android.sdk.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bridelia.gateway.android.sdk.BrideLiaGateway
import com.bridelia.gateway.android.sdk.R
import com.bridelia.gateway.android.sdk.activity.FinalCheckOutPageActivity
import com.bridelia.gateway.android.sdk.activity.WebViewActivity
import com.bridelia.gateway.android.sdk.models.PaymentDetailsModel
import com.bridelia.gateway.android.sdk.models.TransactionResponsesModel
import com.bridelia.gateway.android.sdk.network.NetworkClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class PaymentUtilsTest {

    private val key = "0123456789abcdef"
    private val iv = "fedcba9876543210"
    private val model = PaymentDetailsModel(aes_api_key = key, aes_api_iv = iv)

    private fun gatewayUrl(response: String, delimiter: String = "encResponse=") =
        "https://merchant.local/return?$delimiter" +
                PaymentUtils.aesEncrypt(response, key, iv)!!.replace("+", "%2B") + "&lang=en"

    @Test
    fun buildPaymentParams_encryptsPayloadAndSetsGatewayUrls() {
        BrideLiaGateway.setGatewayUrl("http://localhost:8080/pay")
        BrideLiaGateway.setStagingUrl("http://localhost:8080/staging")
        BrideLiaGateway.setProdUrl("http://localhost:8080/prod")
        val extras = Bundle().apply {
            putDouble("amount", 100.5)
            putString("email_id", "ann@mail.local")
            putString("clienttransactionid", "TXN1")
            putString("aes_api_key", key)
            putString("aes_api_iv", iv)
            putString("udf1", "note")
        }

        val params = PaymentUtils.buildPaymentParams("Ann", "Lee", "9999999999", "CODE1", false, extras)

        assertEquals("TXN1", params["txn"])
        assertEquals("http://localhost:8080/pay", params["sappaisa_url"])
        val payload = PaymentUtils.aesDecrypt(params["encryptedData"], key, iv)!!
        assertTrue(payload, payload.startsWith("payerName=Ann Lee&payerEmail=ann@mail.local&payerMobile=9999999999" +
                "&clientTxnId=TXN1&amount=100.5&clientCode=CODE1&"))
        assertTrue(payload, payload.contains("&udf1=note&udf2=&"))
        assertEquals("http://localhost:8080/staging", NetworkClient.getBaseUrl())
        assertEquals("http://localhost:8080/staging", NetworkClient.getApiUrl())
        assertEquals("http://localhost:8080/prod", NetworkClient.getProdUrl())

        // Without a client transaction id each request gets a new random one
        extras.remove("clienttransactionid")
        val first = PaymentUtils.buildPaymentParams("Ann", "Lee", "1", "C", false, extras)["txn"]
        val second = PaymentUtils.buildPaymentParams("Ann", "Lee", "1", "C", false, extras)["txn"]
        assertTrue(!first.isNullOrEmpty() && first != second)
    }

    @Test
    fun aes_roundTripsAndFailsOnBadKeys() {
        val encrypted = PaymentUtils.aesEncrypt("status=SUCCESS", key, iv)
        assertNotEquals("status=SUCCESS", encrypted)
        assertEquals("status=SUCCESS", PaymentUtils.aesDecrypt(encrypted, key, iv))
        assertNull(PaymentUtils.aesDecrypt(encrypted, "abcdef0123456789", iv))
        assertNull(PaymentUtils.aesEncrypt("status=SUCCESS", "", iv))
    }

    @Test
    fun decryptUrlResponse_parsesTheResponseAfterEncResponse() {
        val url = gatewayUrl("status=FAILED&clientTxnId=TXN1&amount=100.10")
        assertTrue("the response should carry a + sent as %2B", url.contains("%2B"))

        val response = PaymentUtils.decryptUrlResponse(url, null, model)

        assertEquals(TransactionResponsesModel("FAILED", "TXN1", "100.10"), response)
        assertNull(PaymentUtils.decryptUrlResponse("https://merchant.local/return?lang=en", null, model))
        assertNull(PaymentUtils.decryptUrlResponse("https://merchant.local/return?encResponse=YWJj", null, model))
    }

    @Test
    fun decryptSplitResponse_parsesTheResponseAfterTheGivenDelimiter() {
        val url = gatewayUrl("status=SUCCESS&clientTxnId=TXN2&amount=5.00", "data=")

        assertEquals(
            TransactionResponsesModel("SUCCESS", "TXN2", "5.00"),
            PaymentUtils.decryptSplitResponse(url, "data=", model)
        )
        assertNull(PaymentUtils.decryptSplitResponse(url, "encResponse=", model))
    }

    private fun webViewResult(url: String): WebViewActivity {
        val activity = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        PaymentUtils.handleWebViewResult(url, activity, model)
        return activity
    }

    private fun WebViewActivity.resultResponse() = shadowOf(this).resultIntent
        ?.getSerializableExtra(WebViewActivity.EXTRA_TRANSACTION_RESPONSE, TransactionResponsesModel::class.java)

    @Test
    fun handleWebViewResult_endsTheActivityAsTheStatusSays() {
        val success = webViewResult(gatewayUrl("status=SUCCESS&clientTxnId=TXN1&amount=1.00"))
        assertTrue(success.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(success).resultCode)
        assertEquals(TransactionResponsesModel("SUCCESS", "TXN1", "1.00"), success.resultResponse())

        for (status in listOf("FAILED", "PENDING")) {
            val failed = webViewResult(gatewayUrl("status=$status&clientTxnId=TXN1&amount=1.00"))
            assertTrue(failed.isFinishing)
            assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).resultCode)
            assertEquals(status, failed.resultResponse()?.status)
        }

        val challan = webViewResult(gatewayUrl("status=CHALLAN_GENERATED&clientTxnId=TXN1&amount=1.00"))
        assertFalse(challan.isFinishing)
        assertEquals("CHALLAN_GENERATED", challan.resultResponse()?.status)

        val noResponse = webViewResult("https://merchant.local/return?lang=en")
        assertTrue(noResponse.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noResponse).resultCode)
        assertNull(noResponse.resultResponse())

        // A response that does not decrypt fails the payment
        val undecryptable = webViewResult("https://merchant.local/return?encResponse=bm90IGVuY3J5cHRlZA==&lang=en")
        assertTrue(undecryptable.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(undecryptable).resultCode)
    }

    @Test
    fun buildDeviceInfo_givesLanguageScreenAndTimeZone() {
        val locale = Locale.getDefault()
        val timeZone = TimeZone.getDefault()
        try {
            Locale.setDefault(Locale.UK)
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
            val metrics = Resources.getSystem().displayMetrics

            assertEquals(
                "en-GB|32|${metrics.heightPixels}|${metrics.widthPixels}|-330",
                PaymentUtils.buildDeviceInfo()
            )
        } finally {
            Locale.setDefault(locale)
            TimeZone.setDefault(timeZone)
        }
    }

    @Test
    fun loadClientLogo_showsTheLogoInPlaceOfTheInitials() {
        val activity = Robolectric.buildActivity(FinalCheckOutPageActivity::class.java).setup().get()
        val page = activity.window.decorView
        val logo = page.findViewById<ImageView>(R.id.merchant_name_initials_image)!!
        val initials = page.findViewById<View>(R.id.merchant_name_initials)!!

        PaymentUtils.loadClientLogo(activity, page, PaymentDetailsModel(isClientLogoFlag = false))
        assertEquals(View.GONE, logo.visibility)
        assertEquals(View.VISIBLE, initials.visibility)

        PaymentUtils.loadClientLogo(activity, page, PaymentDetailsModel(isClientLogoFlag = true,
            clientLogo = "http://localhost:8080/logo.png"))
        assertEquals(View.VISIBLE, logo.visibility)
        assertEquals(Color.WHITE, (logo.background as ColorDrawable).color)
        assertEquals(View.INVISIBLE, initials.visibility)
    }

    @Test
    fun loadSavedImage_showsTheDownloadedImage() {
        val context = RuntimeEnvironment.getApplication()
        File(context.filesDir, "upi.png").outputStream().use {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val view = ImageView(context)

        BrideLiaGateway.setImagesDownloaded(false)
        assertFalse(PaymentUtils.loadSavedImage(context, view, "upi"))

        BrideLiaGateway.setImagesDownloaded(true)
        assertFalse(PaymentUtils.loadSavedImage(context, view, "card"))
        assertTrue(PaymentUtils.loadSavedImage(context, view, "upi"))
        assertEquals(4, (view.drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun signValue_givesTheHmacSha256OfTheValue() {
        assertEquals(
            "825ff8439e6a4bbbaa71d8bfccd576b43a682d4cf8a83aa40771795d131ea764",
            PaymentUtils.signValue("amount=100.10", null, null)
        )
    }
}
