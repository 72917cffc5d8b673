/*
 * Screen where the user types a one-time code. Each tap on next posts the stored instance uuid and
 * the trimmed code to the OTP endpoint through a lazily built Volley queue. On an "ok" reply it
 * saves the returned instance token, which MainActivity later verifies on launch, and then opens
 * ItemListActivity. Any other code shows "Invalid OTP", and a network failure shows "Request
 * failed".
 */
package com.zenravio.mydreamnotes

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.EditText
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Parser

class OTPActivity : AppCompatActivity() {

    lateinit var preferencesHelper: PreferencesHelper
    // One queue serves every tap on next.
    private val queue by lazy { Volley.newRequestQueue(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)

        // Must be set before the button can fire, because getParams reads the uuid from it.
        preferencesHelper = PreferencesHelper(this)

        val nextButton = findViewById<Button>(R.id.otp_next_button)
        // Every tap queues a separate request, so repeated taps send the code several times.
        nextButton.setOnClickListener {
            postDataToVerifyOTP()
        }
    }

    //TODO: Error handling
    fun processResponseForVerifyOTP(result : String){
        val json = Parser().parse(StringBuilder(result)) as JsonObject
        val status = json.get("status") as JsonObject
        val code = status.get("code")

        if (code == "ok"){
            val data = json.get("data") as JsonObject
            // The token is stored as the string form of the JSON value under data.instance_token.
            val instance_token = data.get("instance_token").toString()

            // Persisted before leaving the screen, so MainActivity finds a token on the next
            // launch and goes to verification instead of email.
            preferencesHelper.instance_token = instance_token
            startActivity(Intent(this, ItemListActivity::class.java))
        } else{
            Snackbar.make(findViewById<Button>(R.id.otp_next_button), "Invalid OTP", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show()
        }
    }

    private fun postDataToVerifyOTP() {
        val url = Statics.API_ROOT_URL + Statics.API_VERIFY_OTP

        val stringRequest = object : StringRequest(
            Request.Method.POST, url,
            Response.Listener<String> {
                processResponseForVerifyOTP(it)
            },
            Response.ErrorListener {
                Snackbar.make(findViewById<Button>(R.id.otp_next_button), "Request failed", Snackbar.LENGTH_LONG).show()
            }
        ){
            // Built when Volley encodes the body, so the code sent is whatever the box holds at
            // that moment, with leading and trailing spaces removed.
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params.put("instance_uuid", preferencesHelper.instance_uuid)
                val otp = findViewById<EditText>(R.id.otp)
                params.put("otp", otp.getText().toString().trim())

                return params
            }
        }

        queue.add(stringRequest)
    }

    /**
     * Accepts only strings longer than four characters, e.g. "1234" gives false and "12345" gives
     * true.
     */
    private fun isPasswordValid(password: String): Boolean {
        return password.length > 4
    }
}
