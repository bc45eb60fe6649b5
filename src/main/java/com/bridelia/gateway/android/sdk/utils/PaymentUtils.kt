/*
 * Builds and reads the encrypted messages exchanged with the payment gateway, and computes the
 * fees added to a payment. buildPaymentParams collects Bundle fields into a parameter map, joins
 * them into a key=value payload and encrypts it with aesEncrypt. parseResponse reverses the
 * process for a returned URL: it cuts out the encrypted segment, runs it through aesDecrypt and
 * rewrites the plain text as JSON for Gson. Both ciphers use AES/CBC/PKCS5 with UTF-8 key and IV
 * bytes, so a response decrypts only when the model's aes_api_key and aes_api_iv match the
 * gateway's. computeCharges and computeTotalAmount apply the same cent-rounding steps. The image
 * helpers only touch the views they are given.
 */
package com.bridelia.gateway.android.sdk.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.bridelia.gateway.android.sdk.R
import com.bridelia.gateway.android.sdk.BrideLiaGateway
import com.bridelia.gateway.android.sdk.activity.FinalCheckOutPageActivity
import com.bridelia.gateway.android.sdk.activity.WebViewActivity
import com.bridelia.gateway.android.sdk.customcomponents.SatoshiBoldTextView
import com.bridelia.gateway.android.sdk.models.ActiveMapping
import com.bridelia.gateway.android.sdk.models.FeeList
import com.bridelia.gateway.android.sdk.models.PaymentDetailsModel
import com.bridelia.gateway.android.sdk.models.TransactionResponsesModel
import com.bridelia.gateway.android.sdk.network.NetworkClient
import com.squareup.picasso.Picasso
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.math.ceil

/**
 * Provides utilities for the payment flow:
 *
 * - Encrypting and preparing payment request parameters
 * - Decrypting and parsing gateway responses
 * - Computing fees and payable amounts
 * - Loading the merchant logo and saved images
 */
object PaymentUtils  {

    // Credit card prefixes for each supported card brand

    private val cardPatterns = ArrayList<String>()

    /**
     * Runs once, when the object is first used. Each pattern is anchored at both ends and needs a
     * brand prefix plus a minimum run of digits, so "4" followed by six digits is the shortest
     * VISA match.
     */
    init {
        cardPatterns.add("^4[0-9]{6,}$") // VISA
        cardPatterns.add("^5[1-5][0-9]{5,}$") // Mastercard
        cardPatterns.add("^3[47][0-9]{5,}$") // AmEx
        // Matches prefixes 300 to 305, 36 and 38, each followed by at least four more digits.
        cardPatterns.add("^3(?:0[0-5]|[68][0-9])[0-9]{4,}$") // Diners Club
        cardPatterns.add("^6(?:011|5[0-9]{2})[0-9]{3,}$") // Discover
        cardPatterns.add("^(?:2131|1800|35[0-9]{3})[0-9]{3,}$") // JCB


    }


    // region Payment Response Handling

    /**
     * Decrypts and parses a payment response URL into a model.
     *
     * Expects the response to be AES-encrypted after the given delimiter,
     * and formatted like Key1=Value1&Key2=Value2...
     *
     * @param url Full response URL from the gateway.
     * @param delimiter Text after which the encrypted response starts.
     * @param key AES key.
     * @param iv AES IV.
     * @return Parsed [TransactionResponsesModel] or null if the url does not contain the delimiter
     * or the response does not decrypt.
     */
    private fun parseResponse(url: String, delimiter: String, key: String?, iv: String?): TransactionResponsesModel? {
        // Returns null before any decryption when the delimiter is absent, so callers treat "no
        // delimiter" and "bad ciphertext" the same way.
        if (!url.contains(delimiter)) return null
        // limit = 2 splits only at the first occurrence, so any later copy of the delimiter stays
        // inside the remainder.
        var response = url.split(delimiter, limit = 2)[1]

        // Drops every query parameter after the encrypted value, e.g. "abc%2Bdef&x=1" becomes
        // "abc%2Bdef".
        response = response.split("&")[0]
        println(response)
        // Only %2B is turned back into '+', which Base64 text needs. Other percent escapes reach
        // Base64 decoding unchanged.
        response = response.replace("%2B", "+")
        // Drops everything from the first colon onward.
        if (response.contains(":"))
            response = response.split(":")[0]
        Logger.debug("URL_TODECRYPT $url", true)
        // Turns decrypted text such as "status=SUCCESS&amount=10" into
        // {"status":"SUCCESS","amount":"10"}, so every value becomes a JSON string. A value that
        // contains '=' or '&' would split differently. key!! and iv!! throw NullPointerException
        // when the model or its key or IV is null, and nothing here catches it. A failed
        // decryption returns null from this method.
        response = "{\"${(aesDecrypt(response, key!!, iv!!) ?: return null).replace("=", "\":\"")
            .replace("&", "\",\"")}\"}"
        Logger.log("decrypted response >>>>>>>>>>>>>>>>>>>>>>>>\n$response")

        // Gson maps the JSON keys onto the model's fields and leaves unmatched keys unused.
        // Malformed JSON makes fromJson throw JsonSyntaxException.
        return Gson().fromJson(response, TransactionResponsesModel::class.java)
    }

    // Returns the given amount rounded up to the nearest two decimal places
    private fun roundUpToCents(decimal: BigDecimal): BigDecimal {
        // CEILING rounds toward positive infinity: 10.001 becomes 10.01 and 10.00 is unchanged.
        // Negative values move toward zero, so -1.005 becomes -1.00.
        return decimal.setScale(2, RoundingMode.CEILING)
    }

    /**
     * Lets the caller choose the delimiter. A null model still reaches parseResponse and fails on
     * its key!! check.
     */
    fun decryptSplitResponse(
        url: String,
        splitWith: String,
        model: PaymentDetailsModel?
    ): TransactionResponsesModel? {
        return parseResponse(url, splitWith, model?.aes_api_key, model?.aes_api_iv)
    }

    /**
     * Same as decryptSplitResponse with the delimiter fixed to "encResponse=".
     */
    fun decryptUrlResponse(
        url: String,
        activity: FinalCheckOutPageActivity?,
        model: PaymentDetailsModel?
    ): TransactionResponsesModel? {
        return parseResponse(url, "encResponse=",  model?.aes_api_key, model?.aes_api_iv)
    }

    /**
     * Builds device info string in the format:
     * <language>|32|<height>|<width>|<timezoneOffset>
     */
    fun buildDeviceInfo(): String {
        // Any exception while reading the metrics or the time zone returns the fixed fallback
        // string.
        return try {
            // System resources describe the whole screen and need no Context.
            val displayMetrics: DisplayMetrics = Resources.getSystem().displayMetrics
            val width = displayMetrics.widthPixels
            val height = displayMetrics.heightPixels
            // getOffset gives milliseconds east of UTC, and dividing by -60000 gives minutes with
            // the sign flipped. For UTC+5:30, 19800000 ms becomes -330.0, the same sign convention
            // as JavaScript's Date.getTimezoneOffset.
            val timeZoneOffset = TimeZone.getDefault().getOffset(Date().time) / -60000.0
            // toLanguageTag yields hyphenated BCP 47 tags such as "en-US".
            val deviceLanguage = Locale.getDefault().toLanguageTag().replace("_", "-")
            // The second field is always 32 and is not read from displayMetrics.
            val deviceDpi = 32

            "$deviceLanguage|$deviceDpi|$height|$width|${timeZoneOffset.toInt()}"
        } catch (e: Exception) {
            "en-US|24|728|1366|-330" // Fallback
        }
    }

    /**
     * Decrypts AES-encrypted data using the provided key and IV.
     *
     * @param value Encrypted, Base64-encoded string.
     * @param key AES secret key.
     * @param initVector AES IV.
     * @return Decrypted string or null if it does not decrypt.
     */
    fun aesDecrypt(value: String?, key: String, initVector: String): String? {
        // Any failure, such as bad Base64, a wrong key or IV length or bad padding, prints a stack
        // trace and yields null instead of throwing.
        return try {
            // CBC needs a 16-byte IV, so initVector must encode to exactly 16 UTF-8 bytes, or init
            // throws and null is returned.
            val iv = IvParameterSpec(initVector.toByteArray(charset("UTF-8")))
            // The UTF-8 bytes of the key must total 16, 24 or 32 bytes for AES to accept them.
            val skeySpec = SecretKeySpec(key.toByteArray(charset("UTF-8")), "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv)
            // Base64.DEFAULT reads the standard alphabet with padding, which matches the output of
            // aesEncrypt.
            val decoded = Base64.decode(value, Base64.DEFAULT)
            val original = cipher.doFinal(decoded)
            String(original, Charsets.UTF_8)
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }

    // endregion


    /**
     * Calculates charges for a selected fee option excluding transaction amount:
     * - Conversion fee (fixed or percentage)
     * - Applicable GST on conversion fee
     * - Endpoint processing fee (fixed or percentage)
     * - Applicable GST on endpoint fee
     */
    fun computeCharges(selectedFee: FeeList, model: PaymentDetailsModel?): BigDecimal {
        // 1. Conversion charge
        var convCharge = BigDecimal("0.0")
        // "fixed" takes convcharges as a flat amount, and "percentage" takes it as a rate on
        // requestAmount. Any other type leaves the charge at zero.
        if (selectedFee.convchargesType.equals("fixed", ignoreCase = true)) {
            convCharge = BigDecimal(selectedFee.convcharges.toString())
        } else if (selectedFee.convchargesType.equals("percentage", ignoreCase = true)) {
            // requestAmount!! throws when the model or its amount is null. divide has no scale,
            // but dividing by 100 always ends in a finite decimal, so it cannot throw
            // ArithmeticException.
            convCharge = BigDecimal(model?.requestAmount!!.toString())
                .multiply(BigDecimal(selectedFee.convcharges.toString()))
                .divide(BigDecimal("100.0"))
        }
        // Rounding before the GST step means the GST is computed on the cent-rounded charge.
        convCharge = roundUpToCents(convCharge)


        var convChargeGst = BigDecimal("0.0")
        // GST is added only when the flag is set. gstType and gst are shared by the conversion and
        // endpoint charges.
        if (selectedFee.isTaxApplicableConvcharges) {
            // Add GST-1 on conversion charge
            if (selectedFee.gstType.equals("fixed", ignoreCase = true)) {
                // A fixed GST is a flat amount and is not scaled by the charge.
                convChargeGst =
                    BigDecimal(selectedFee.gst.toString())

            } else if (selectedFee.gstType.equals("percentage", ignoreCase = true)) {
                convChargeGst =
                    convCharge.multiply(BigDecimal(selectedFee.gst.toString()))
                        .divide(BigDecimal("100.0"))

            }
        }
        // From here convChargeGst holds the charge plus its GST, not the GST alone. For example, a
        // 1.5% charge on 1000 is 15.00, and 18% GST on it gives 17.70.
        convChargeGst = convCharge.add(convChargeGst)

        // Round off the total
        val intermediateConvCharge = roundUpToCents(convChargeGst)

        // 2. Endpoint charge
        var endPointCharge = BigDecimal("0.0")
        // Same fixed and percentage rules as the conversion charge, using endPointcharge and
        // endPointchargesTypes.
        if (selectedFee.endPointchargesTypes.equals("fixed", ignoreCase = true)) {
            endPointCharge = BigDecimal(selectedFee.endPointcharge.toString())
        } else if (selectedFee.endPointchargesTypes.equals("percentage", ignoreCase = true)) {
            endPointCharge = BigDecimal(model?.requestAmount!!.toString())
                .multiply(BigDecimal(selectedFee.endPointcharge.toString()))
                .divide(BigDecimal("100.0"))
        }
        // Rounded before the GST step, as with the conversion charge.
        endPointCharge = roundUpToCents(endPointCharge)
        // 3. Applicable Tax (GST)
        var applicableTaxEndPoint = BigDecimal("0.0")
        // Uses the same gstType and gst as the conversion charge, but behind its own flag.
        if (selectedFee.isTaxApplicableEndpointcharges) {
            // Add GST on endpoint charge
            if (selectedFee.gstType.equals("fixed", ignoreCase = true)) {
                applicableTaxEndPoint =
                    BigDecimal(selectedFee.gst.toString())

            } else if (selectedFee.gstType.equals("percentage", ignoreCase = true)) {
                applicableTaxEndPoint =
                    endPointCharge.multiply(BigDecimal(selectedFee.gst.toString()))
                        .divide(BigDecimal("100.0"))

            }
        }

        // Now holds the endpoint charge plus its GST. A fixed 5 with 18% GST gives 5.90.
        applicableTaxEndPoint = endPointCharge.add(applicableTaxEndPoint)

        // Round off the total
        val intermediateEndPointCharge = roundUpToCents(applicableTaxEndPoint)


        // 6. Final fee sum
        val totalFees = intermediateConvCharge.add(intermediateEndPointCharge)
        // With the figures above, 17.70 + 5.90 returns 23.60. The request amount itself is never
        // included.
        return totalFees
    }

    /**
     * Calculates final payable amount after applying fees:
     * - Conversion fee (fixed or percentage)
     * - Applicable GST on conversion fee
     * - Endpoint processing fee (fixed or percentage)
     * - Applicable GST on endpoint fee
     *
     * Adjusts based on fee forwarding and round-off rules.
     */
    fun computeTotalAmount(
        selectedFee: FeeList,
        model: PaymentDetailsModel?,
        activeMapping: ActiveMapping
    ): BigDecimal {
        // If fees are not forwarded, return original request amount
        if (activeMapping.feeForward.equals("No", ignoreCase = true)) {
            // When fees are not forwarded, the request amount is returned unchanged and no fee is
            // computed. Any other feeForward value goes on to add fees.
            return BigDecimal(model?.requestAmount!!)
        }

        // 1. Conversion charge
        var convCharge = BigDecimal("0.0")
        // Mirrors computeCharges step for step. Adding the fixed charge to zero gives the same
        // value as taking it directly.
        if (selectedFee.convchargesType.equals("fixed", ignoreCase = true)) {
            convCharge = convCharge.add(BigDecimal(selectedFee.convcharges.toString()))
        } else if (selectedFee.convchargesType.equals("percentage", ignoreCase = true)) {
            convCharge = BigDecimal(model?.requestAmount!!.toString())
                .multiply(BigDecimal(selectedFee.convcharges.toString()))
                .divide(BigDecimal("100"))
        }
        Logger.debug("Intermidiate Amount convCharge: $convCharge", true)
        // Each stage is logged before and after rounding, so the debug log shows where each cent
        // was added.
        convCharge = roundUpToCents(convCharge)
        Logger.debug("Intermidiate Amount convCharge rounded: $convCharge", true)

        var convChargeGst = BigDecimal("0.0")
        if (selectedFee.isTaxApplicableConvcharges) {
            // Add GST-1 on conversion charge
            if (selectedFee.gstType.equals("fixed", ignoreCase = true)) {
                convChargeGst = BigDecimal(selectedFee.gst.toString())

            } else if (selectedFee.gstType.equals("percentage", ignoreCase = true)) {
                convChargeGst = convCharge
                    .multiply(BigDecimal(selectedFee.gst.toString()))
                    .divide(BigDecimal("100"))

            }
        }

        // convChargeGst becomes the rounded charge plus its GST, as in computeCharges.
        convChargeGst = convCharge.add(convChargeGst)

        Logger.debug("Intermidiate Amount convCharge after gst: $convChargeGst", true)
        // Without round-off, the total equals requestAmount plus computeCharges for the same
        // inputs, because both methods round at the same points.
        val intermediateConvCharge = roundUpToCents(convChargeGst)
        Logger.debug("Intermidiate Amount convCharge after gst rounded: $intermediateConvCharge", true)

        // 2. Endpoint charge
        var endPointCharge = BigDecimal("0.0")
        if (selectedFee.endPointchargesTypes.equals("fixed", ignoreCase = true)) {
            endPointCharge = BigDecimal(selectedFee.endPointcharge.toString())
        } else if (selectedFee.endPointchargesTypes.equals("percentage", ignoreCase = true)) {
            endPointCharge = BigDecimal(model?.requestAmount!!.toString())
                .multiply(BigDecimal(selectedFee.endPointcharge.toString()))
                .divide(BigDecimal("100"))
        }
        Logger.debug("Intermidiate Amount endPointCharge : $endPointCharge", true)
        // Rounded before the GST so the tax is taken on whole cents.
        endPointCharge = roundUpToCents(endPointCharge)
        Logger.debug("Intermidiate Amount endPointCharge rounded: $endPointCharge", true)

        // 3. Applicable Tax (GST)
        var applicableTax = BigDecimal("0.0")
        // Uses the same shared gstType and gst as the conversion GST.
        if (selectedFee.isTaxApplicableEndpointcharges) {
            // Add GST on endpoint charge
            if (selectedFee.gstType.equals("fixed", ignoreCase = true)) {
                applicableTax =
                    BigDecimal(selectedFee.gst.toString())

            } else if (selectedFee.gstType.equals("percentage", ignoreCase = true)) {
                applicableTax =
                    endPointCharge.multiply(BigDecimal(selectedFee.gst.toString()))
                        .divide(BigDecimal("100"))

            }
        }

        // applicableTax now holds the endpoint charge plus its GST, not the tax alone.
        applicableTax = endPointCharge.add(applicableTax)

        Logger.debug("Intermidiate Amount endPointCharge After gst: $applicableTax", true)
        // Rounded separately so each fee contributes whole cents to the sum.
        applicableTax = roundUpToCents(applicableTax)
        Logger.debug("Intermidiate Amount endPointCharge after gst rounded: $applicableTax", true)

        // 4. Final total amount

        if (model?.roundOffFlag == true) {
            // Logs the same value that the next line returns.
            Logger.debug("Intermidiate Total Amount : ${ceil(BigDecimal(model?.requestAmount!!.toString()).add(intermediateConvCharge).add(applicableTax).toDouble())}", true)
            // With round-off, the sum goes through Double and is raised to the next whole unit:
            // 1023.60 becomes BigDecimal("1024.0"), with a scale of 1. The Double step can lose
            // precision on very large sums.
            return BigDecimal(ceil(BigDecimal(model?.requestAmount!!.toString()).add(intermediateConvCharge).add(applicableTax).toDouble()).toString())
        }

        // Logs the exact sum that the next line returns.
        Logger.debug("Intermidiate Total Amount : ${BigDecimal(model?.requestAmount!!.toString()).add(intermediateConvCharge).add(applicableTax)}", true)
        // Without round-off, the exact BigDecimal sum is returned, e.g. 1000 + 17.70 + 5.90 =
        // 1023.60.
        return BigDecimal(model!!.requestAmount!!.toString()).add(intermediateConvCharge)
            .add(applicableTax)
    }

    // endregion


    // region Payment Params Building



    /**
     * Builds the required `Map<String, String>` of parameters to initiate the payment flow.
     *
     * @param firstName    First name of the user.
     * @param lastName     Last name of the user.
     * @param mobileNumber Mobile number of the user.
     * @param clientCode   Assigned client code.
     * @param itBundle     The bundle containing fields populated from the Intent.
     * @return Map containing required payment params.
     */
    fun buildPaymentParams(
        firstName: String,
        lastName: String,
        mobileNumber: String,
        clientCode: String,
        isSubMerchant: Boolean,
        itBundle: Bundle,
    ): Map<String, String> {
        // A missing amount becomes 0.0. Double.toString gives text such as "100.0" in both the map
        // and the payload.
        val itAmount = itBundle.getDouble("amount", 0.0)
        // A Bundle returns the default when the key is absent or explicitly mapped to null.
        val emailId = itBundle.getString("email_id", "")
        val transUserName = itBundle.getString("transUserName", "")
        val transUserPassword = itBundle.getString("transUserPassword", "")
        val paramMap = HashMap<String, String>()
        // getRandomId() is an eagerly evaluated argument, so it runs even when clienttransactionid
        // is present. The chosen id is reused in the payload as clientTxnId.
        paramMap["txn"] = itBundle.getString("clienttransactionid", BrideLiaGateway.getRandomId())
        // There is no default here. When the key is absent, the string template below writes the
        // text "null".
        val callBackUrl = itBundle.getString("callback_url")

        // Add user-provided fields
        paramMap["firstname"] = firstName
        paramMap["lastname"] = lastName
        paramMap["mobile_number"] = mobileNumber
        // The same Double text is written into the payload below, so the map and the encrypted
        // data agree.
        paramMap["amount"] = itAmount.toString()
        paramMap["email_id"] = emailId
        paramMap["transUserName"] = transUserName.toString()
        paramMap["transUserPassword"] = transUserPassword.toString()

        // Add optional user-defined fields
        paramMap["udf1"] = itBundle.getString("udf1", "")
        paramMap["udf2"] = itBundle.getString("udf2", "")
        paramMap["udf3"] = itBundle.getString("udf3", "")
        paramMap["udf4"] = itBundle.getString("udf4", "")
        paramMap["udf5"] = itBundle.getString("udf5", "")
        paramMap["udf6"] = itBundle.getString("udf6", "")
        paramMap["udf7"] = itBundle.getString("udf7", "")
        paramMap["udf8"] = itBundle.getString("udf8", "")
        paramMap["udf9"] = itBundle.getString("udf9", "")
        paramMap["udf10"] = itBundle.getString("udf10", "")
        paramMap["udf11"] = itBundle.getString("udf11", "")
        paramMap["udf12"] = itBundle.getString("udf12", "")
        paramMap["udf13"] = itBundle.getString("udf13", "")
        paramMap["udf14"] = itBundle.getString("udf14", "")
        paramMap["udf15"] = itBundle.getString("udf15", "")
        paramMap["udf16"] = itBundle.getString("udf16", "")
        paramMap["udf17"] = itBundle.getString("udf17", "")
        paramMap["udf18"] = itBundle.getString("udf18", "")
        paramMap["udf19"] = itBundle.getString("udf19", "")
        paramMap["udf20"] = itBundle.getString("udf20", "")

        // The map defaults to an empty string, but the payload re-reads this key with the default
        // "no address". An absent address therefore differs between the two.
        paramMap["payerAddress"] = itBundle.getString("payerAddress", "")
        paramMap["amountType"] = itBundle.getString("amountType", "")
        paramMap["mcc"] = itBundle.getString("mcc", "")
        paramMap["transDate"] = itBundle.getString("transDate", "")
        paramMap["programId"] = itBundle.getString("programId", "")

        // Encryption keys and IV
        paramMap["sec_key"] = itBundle.getString("aes_api_key", "").toString()
        paramMap["sec_iv"] = itBundle.getString("aes_api_iv", "").toString()

        // Client and API endpoints
        paramMap["clientCode"] = clientCode
        // The gateway URL goes into the map.
        paramMap["sappaisa_url"] = BrideLiaGateway.getGatewayUrl()
        // Every call also changes the shared NetworkClient state: the base and API URLs are set to
        // the staging URL and the prod URL is set separately.
        NetworkClient.setBaseUrl(BrideLiaGateway.getStagingUrl())
        NetworkClient.setApiUrl(BrideLiaGateway.getStagingUrl())
        NetworkClient.setProdUrl(BrideLiaGateway.getProdUrl())


        // Construct the final payload to be encrypted
        val payload = "payerName=$firstName $lastName" +
                "&payerEmail=${emailId}" +
                "&payerMobile=${mobileNumber}" +
                "&clientTxnId=${paramMap["txn"]}" +
                "&amount=${itAmount}" +
                "&clientCode=${clientCode}" +
                "&transUserName=${transUserName}" +
                "&transUserPassword=$transUserPassword" +
                "&callbackUrl=$callBackUrl" +
                "&channelId=mobile" +

                // Include optional UDF values
                "&udf1=${paramMap["udf1"]}" +
                "&udf2=${paramMap["udf2"]}" +
                "&udf3=${paramMap["udf3"]}" +
                "&udf4=${paramMap["udf4"]}" +
                "&udf5=${paramMap["udf5"]}" +
                "&udf6=${paramMap["udf6"]}" +
                "&udf7=${paramMap["udf7"]}" +
                "&udf8=${paramMap["udf8"]}" +
                "&udf9=${paramMap["udf9"]}" +
                "&udf10=${paramMap["udf10"]}" +
                "&udf11=${paramMap["udf11"]}" +
                "&udf12=${paramMap["udf12"]}" +
                "&udf13=${paramMap["udf13"]}" +
                "&udf14=${paramMap["udf14"]}" +
                "&udf15=${paramMap["udf15"]}" +
                "&udf16=${paramMap["udf16"]}" +
                "&udf17=${paramMap["udf17"]}" +
                "&udf18=${paramMap["udf18"]}" +
                "&udf19=${paramMap["udf19"]}" +
                "&udf20=${paramMap["udf20"]}" +

                "&payerAddress=${itBundle.getString("payerAddress", "no address")}" +
                "&amountType=${paramMap["amountType"]}" +
                "&mcc=${paramMap["mcc"]}" +
                "&transDate=${paramMap["transDate"]}" +
                "&programId=${paramMap["programId"]}"

        // The password is masked before logging
        Logger.info("before encrypt: " + payload.replace(
            "&transUserPassword=$transUserPassword",
            "&transUserPassword=****"
        ), true)
        // When encryption returns null, this throws IllegalArgumentException, so callers either
        // get a map with encryptedData or handle the exception.
        paramMap["encryptedData"] = aesEncrypt(
            payload, paramMap["sec_key"], paramMap["sec_iv"]
        ) ?: throw IllegalArgumentException("The payment request could not be encrypted")
        // Logs the Base64 ciphertext.
        Logger.info("after encrypt: " + paramMap["encryptedData"], true)

        // Returns the mutable HashMap as a read-only Map.
        return paramMap
    }

    // endregion


    fun loadClientLogo(
        context: Context?,
        view: View?,
        model: PaymentDetailsModel?
    ) {
        // The empty catch means a logo failure never reaches the caller; the views are simply left
        // as they were.
        try {
            // Returns at once when there is no view or the view has no context.
            if (view?.context == null) return

            // Builds a fresh Picasso instance from the view's context on every call.
            val picasso = Picasso.Builder(view?.context!!).build()

            // When the flag is not true, the initials views stay as they are.
            if (model?.isClientLogoFlag == true) {
                view?.findViewById<ImageView?>(R.id.merchant_name_initials_image)
                    ?.let {
                        it.visibility = View.VISIBLE
                        // Picasso loads the image asynchronously, so the logo appears after this
                        // method returns.
                        picasso.load(model.clientLogo).into(it)
                        // The white background is applied only when a context was passed; that
                        // context is used, not the view's.
                        context?.let { it1 ->
                            it.setBackgroundColor(
                                ContextCompat.getColor(
                                    it1,
                                    R.color.bridelia_background_white
                                )
                            )
                        }

                    }
                // INVISIBLE hides the initials but keeps their layout space.
                view?.findViewById<SatoshiBoldTextView>(
                    R.id.merchant_name_initials
                )?.visibility = View.INVISIBLE
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Decodes the returned URL, stores the result on the activity and sends control to one outcome
     * callback.
     */
    fun handleWebViewResult(
        url: String,
        activity: WebViewActivity?,
        model: PaymentDetailsModel?
    ) {
        // Uses the same fixed delimiter as decryptUrlResponse.
        val result = parseResponse(
            url,
            "encResponse=",
            model?.aes_api_key,
            model?.aes_api_iv
        )

        if (result != null) {
            // The response is saved before the callbacks run, so they and the status checks below
            // can read it through getTransactionResponse.
            activity?.saveTransactionResponse(result)
            // Runs before the outcome callbacks.
            activity?.onResponseParsed()

            // Status matching is exact and case-sensitive. With a null activity every check sees
            // null and falls through to the else branch, whose safe call then does nothing.
            when {
                // A FAILED status routes to onPaymentFailed.
                activity?.getTransactionResponse()?.status.equals("FAILED") -> {
                    activity?.onPaymentFailed()
                    return
                }

                // A SUCCESS status routes to onPaymentSuccess.
                activity?.getTransactionResponse()?.status.equals("SUCCESS") -> {
                    activity?.onPaymentSuccess()
                    return
                }

                // CHALLAN_GENERATED only logs; no success or failure callback runs.
                activity?.getTransactionResponse()?.status.equals("CHALLAN_GENERATED") -> {
                    Logger.log("Show Challan")
                    return
                }

                else -> {
                    // Any other status, including a missing one, is treated as a failure.
                    activity?.onPaymentFailed()
                }
            }
        } else {
            // Handle failure case if necessary
            activity?.onPaymentFailed()
        }
    }

    /**
     * Returns whether a bitmap was decoded from local storage, so the caller can fall back to
     * another source.
     */
    fun loadSavedImage(activity: Context, view: ImageView?, name: String): Boolean {
        // Returns false without touching the view until the gateway reports the images as
        // downloaded.
        if (BrideLiaGateway.areImagesDownloaded()) {
            val filename = "$name.png"
            // Reads from the app's internal files directory as <name>.png.
            val imagePath =
                File(activity.filesDir?.absoluteFile.toString() + File.separator + filename)
            Logger.log("ImageDownloaderService ImagePath: for name `$name` is :${imagePath.absolutePath}")
            if (imagePath.exists()) {
                // decodeFile returns null for an unreadable or non-image file, and that case
                // returns false.
                val bitmap: Bitmap = BitmapFactory.decodeFile(imagePath.absolutePath) ?: return false
                // A null view still counts as success once the bitmap has been decoded.
                view?.setImageBitmap(bitmap)
                return true
            }
        }
        return false
    }

    /**
     * Passes a fixed first argument and the value to HashUtils.hash, logs the result at debug
     * level and returns it. The key and initVector parameters are not read.
     */
    fun signValue(value: String, key: String?, initVector: String?): String{

        // Uses a constant first argument, so every call hashes with the same first input.
        val sha256 = HashUtils.hash("HASH_KEY_PLACEHOLDER", value)
        Logger.debug(sha256, true)
        return sha256
    }


    /**
     * The encrypting counterpart of aesDecrypt, with the same transformation and the same UTF-8
     * key and IV handling. A null key or IV makes a spec constructor throw, and the catch turns
     * that into null.
     */
    fun aesEncrypt(value: String, key: String?, initVector: String?): String? {
        return try {
            // Like decryption, this needs an IV that encodes to 16 UTF-8 bytes.
            val iv = IvParameterSpec(initVector?.toByteArray(charset("UTF-8")))
            val skeySpec = SecretKeySpec(key?.toByteArray(charset("UTF-8")), "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv)
            val encrypted = cipher.doFinal(value.toByteArray(Charsets.UTF_8))
            // From API 26, java.util.Base64 gives standard Base64 without line breaks. Older
            // devices use Base64Utils.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String(
                    java.util.Base64.getEncoder().encode(encrypted),
                    Charsets.UTF_8
                )
            } else {
                Base64Utils.encode(encrypted)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            // A null result makes buildPaymentParams throw IllegalArgumentException.
            null
        }
    }
}
