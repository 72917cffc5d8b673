/*
 * Chooses the first screen on launch from the stored instance uuid and token. With no uuid it
 * registers this install with the server and saves the uuid it gets back before opening
 * EmailActivity. With a uuid but no token it opens EmailActivity straight away. With both it asks
 * the server to verify the token, then opens ItemListActivity on "ok" and EmailActivity otherwise.
 * Both POSTs go through one lazily built Volley queue, and each reply is parsed with Klaxon, which
 * expects a "status" object carrying a "code".
 */
package com.zenravio.mydreamnotes

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Parser

class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any request is built; the request params and reply handlers read
     * it, so they rely on onCreate having run.
     */
    lateinit var preferencesHelper: PreferencesHelper
    // One queue serves every request of this screen, retries included.
    private val queue by lazy { Volley.newRequestQueue(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        preferencesHelper = PreferencesHelper(this)

        // A pref that was never written reads back as "", so a fresh install takes the
        // registration branch.
        if (preferencesHelper.instance_uuid.isNullOrEmpty()){
            postDataForInstanceRegistration()
        }else{
            if (preferencesHelper.instance_token.isNullOrEmpty()){
                startActivity(Intent(this, EmailActivity::class.java))
            }else{
                postDataForInstanceTokenVerification()
            }
        }
    }

    //TODO: Move constants to string
    private fun postDataForInstanceRegistration() {
        val url = Statics.API_ROOT_URL + Statics.API_REGISTER_INSTANCE

        val stringRequest = object : StringRequest(
            Request.Method.POST, url,
            Response.Listener<String> {
                processResponseForInstanceRegistration(it)
            },
            Response.ErrorListener {
                // An indefinite snackbar stays up until it is acted on; Retry calls this method
                // again, which builds and queues a fresh request.
                Snackbar.make(findViewById(android.R.id.content), "Request failed", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry") { postDataForInstanceRegistration() }.show()
            }
        ){
            // Volley calls this when it encodes the form body, so the package version is read at
            // send time, not when the request is created.
            override fun getParams(): MutableMap<String, String> {
                val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)

                val params = HashMap<String, String>()
                params.put("app_name", "My Dream Notes")
                params.put("app_permalink", "my-dream-notes")
                params.put("instance_platform", "android")
                params.put("instance_version", pInfo.versionName)
                // The params map holds only strings, so the integer build number is sent as text,
                // e.g. 7 becomes "7".
                params.put("instance_build", pInfo.versionCode.toString())

                return params
            }
        }

        queue.add(stringRequest)
    }

    //TODO: Error handling
    fun processResponseForInstanceRegistration(result : String){
        // Expects a body shaped like {"status":{"code":"ok"},"data":{...}}; the casts throw if the
        // top level or "status" is missing or is not an object.
        val json = Parser().parse(StringBuilder(result)) as JsonObject
        val status = json.get("status") as JsonObject
        val code = status.get("code")

        // Only the exact code "ok" moves on; any other code leaves this screen as it is.
        if (code == "ok"){
            val data = json.get("data") as JsonObject
            val instanceUuid = data.get("instance_uuid").toString()

            // Saved before navigating, so the next launch skips registration and goes either to
            // EmailActivity or to token verification.
            preferencesHelper.instance_uuid = instanceUuid

            startActivity(Intent(this, EmailActivity::class.java))
        }
    }

    private fun postDataForInstanceTokenVerification() {
        val url = Statics.API_ROOT_URL + Statics.API_VERIFY_INSTANCE

        val stringRequest = object : StringRequest(
            Request.Method.POST, url,
            Response.Listener<String> {
                processResponseForInstanceTokenVerification(it)
            },
            Response.ErrorListener {
                Snackbar.make(findViewById(android.R.id.content), "Request failed", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry") { postDataForInstanceTokenVerification() }.show()
            }
        ){
            override fun getParams(): MutableMap<String, String> {
                val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)

                val params = HashMap<String, String>()
                // This request is only sent from the branch where both uuid and token are
                // non-empty.
                params.put("instance_uuid", preferencesHelper.instance_uuid)
                params.put("instance_token", preferencesHelper.instance_token)
                params.put("instance_platform", "android")
                params.put("instance_version", pInfo.versionName)
                params.put("instance_build", pInfo.versionCode.toString())

                return params
            }
        }

        queue.add(stringRequest)
    }

    fun processResponseForInstanceTokenVerification(result : String){
        val json = Parser().parse(StringBuilder(result)) as JsonObject
        val status = json.get("status") as JsonObject
        val code = status.get("code")

        // A failed check goes back to EmailActivity without clearing the stored token, so the next
        // launch tries verification again.
        if (code == "ok"){
            startActivity(Intent(this, ItemListActivity::class.java))
        }else{
            // Not verified: back to the login screen
            startActivity(Intent(this, EmailActivity::class.java))
        }
    }

    companion object {
        const val TAG = "MainActivity"
    }
}
