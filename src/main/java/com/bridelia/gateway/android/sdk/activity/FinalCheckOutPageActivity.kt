package com.bridelia.gateway.android.sdk.activity

import android.app.Activity
import android.os.Bundle
import com.bridelia.gateway.android.sdk.R

/** The check-out page, with the merchant logo. */
class FinalCheckOutPageActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_final_check_out_page)
    }
}
