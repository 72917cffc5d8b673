/*
 * Collects an email address and asks the server to generate a one-time code for it. Tapping the
 * next button posts the instance UUID from PreferencesHelper and the trimmed email field to the
 * endpoint at Statics.API_GENERATE_OTP, through a lazily created Volley queue. When the JSON reply
 * has status.code equal to "ok", the email is stored in preferences and OTPActivity starts. Any
 * other code does nothing visible, and a network error shows a Snackbar.
 */
package com.zenravio.mydreamnotes

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Parser

class EmailActivity : AppCompatActivity() {

    /**
     * Set in onCreate. Both the request parameters and the success handler read it, so it must be
     * set before the first tap.
     */
    lateinit var preferencesHelper: PreferencesHelper
    // One queue serves every tap on next.
    private val queue by lazy { Volley.newRequestQueue(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email)

        preferencesHelper = PreferencesHelper(this)
        findViewById<Button>(R.id.email_next_button).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                postDataToGenerateOTP()
            }
        })
    }

    private fun isEmailValid(email: String): Boolean {
        return email.contains("@")
    }

    fun processResponseForGenerateOTP(result: String) {

        val parser = Parser()
        val stringBuilder = StringBuilder(result)
        // A reply whose top level is not an object, or whose status is missing or not an object,
        // throws here.
        val json : JsonObject = parser.parse(stringBuilder) as JsonObject
        val status : JsonObject = json.get("status") as JsonObject
        val code = status.get("code")

        if (code == "ok") {
            // The field is read again when the reply arrives, so an edit made while the request
            // was pending is what gets stored.
            preferencesHelper.email = findViewById<EditText>(R.id.email).text.trim().toString()
            startActivity(Intent(this, OTPActivity::class.java))
        }
    }

    private fun postDataToGenerateOTP() {

        val url = Statics.API_ROOT_URL + Statics.API_GENERATE_OTP

        // Request a string response from the provided URL.
        val stringRequest = object : StringRequest(Request.Method.POST, url,
            Response.Listener<String> { response ->
                processResponseForGenerateOTP(response)
            },
            Response.ErrorListener {
                Snackbar.make(findViewById<Button>(R.id.email_next_button), "Request failed", Snackbar.LENGTH_LONG).show()
            }) {

            // Volley calls this while building the POST body and sends the pairs form-encoded.
            override fun getParams(): Map<String, String> {
                return HashMap<String, String>().apply {
                    put("instance_uuid", preferencesHelper.instance_uuid)
                    put("email", findViewById<EditText>(R.id.email).text.trim().toString())
                }
            }
        }
        // Add the request to the RequestQueue.
        queue.add(stringRequest)
    }


    companion object {
        const val TAG = "EmailActivity"
    }
}
