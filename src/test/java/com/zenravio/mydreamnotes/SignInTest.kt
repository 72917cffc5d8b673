/*
 * Runs the sign-in flow from end to end with Robolectric, through MainActivity, EmailActivity and
 * OTPActivity and the requests they send. MainActivity picks the next screen from the instance
 * uuid and token held in preferences. EmailActivity sends the e-mail and leads to OTPActivity,
 * which verifies the code and stores a token. Each test points Statics.API_ROOT_URL at a new
 * StubApiServer before it runs and closes that server afterwards. The code a test types is read
 * from the server's otps map.
 */
package com.zenravio.mydreamnotes

import android.widget.EditText
import android.widget.TextView
import com.zenravio.mydreamnotes.stubs.StubApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The sign-in flow through the activities and Volley, against the stand-in API server. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    private val server = StubApiServer()
    /**
     * A getter, so each read builds a new helper and sees what the activities have stored by then.
     */
    private val prefs get() = PreferencesHelper(RuntimeEnvironment.getApplication())

    @Before
    fun pointAtStandIn() {
        // Must run before any activity is launched, since every request is built from this root.
        Statics.API_ROOT_URL = server.rootUrl
    }

    @After
    fun stop() = server.close()

    private fun launchMain() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Registers this install with the stand-in and asks it for a code, as a new user would. */
    private fun registerAndRequestCode(): String {
        // On a fresh install MainActivity registers the instance, stores the issued uuid, and
        // starts EmailActivity.
        assertEquals(EmailActivity::class.java.name, nextStarted(launchMain()).component!!.className)
        val email = Robolectric.buildActivity(EmailActivity::class.java).setup().get()
        // The surrounding spaces check that the e-mail is stored trimmed, as the assertion in the
        // first test expects.
        email.findViewById<EditText>(R.id.email).setText(" dreamer@example.org ")
        email.findViewById<TextView>(R.id.email_next_button).performClick()
        assertEquals(OTPActivity::class.java.name, nextStarted(email).component!!.className)
        // getValue throws when the server made no code for this uuid, which fails the test.
        return server.otps.getValue(prefs.instance_uuid!!)
    }

    private fun enterCode(code: String): OTPActivity {
        val otp = Robolectric.buildActivity(OTPActivity::class.java).setup().get()
        otp.findViewById<EditText>(R.id.otp).setText(code)
        otp.findViewById<TextView>(R.id.otp_next_button).performClick()
        return otp
    }

    @Test
    fun newUserSignsInWithTheMailedCodeAndNextLaunchGoesToTheList() {
        val code = registerAndRequestCode()
        assertEquals("dreamer@example.org", prefs.email)

        val otp = enterCode(code)
        assertEquals(ItemListActivity::class.java.name, nextStarted(otp).component!!.className)
        // The server mints tokens with UUID.randomUUID, whose text form is 36 characters long.
        assertEquals(36, prefs.instance_token!!.length)

        assertEquals(ItemListActivity::class.java.name, nextStarted(launchMain()).component!!.className)
    }

    @Test
    fun wrongCodeShowsInvalidOtpAndStoresNoToken() {
        val code = registerAndRequestCode()

        // Chooses a code that always differs from the one the server issued.
        val otp = enterCode(if (code == "000000") "111111" else "000000")

        assertEquals("Invalid OTP", snackbarText(otp))
        // A failed check leaves the token empty, not null.
        assertEquals("", prefs.instance_token)
        assertNull(shadowOf(otp).nextStartedActivity)
    }

    /** Starts with the server down, then brings it back and taps the start screen's Retry. */
    private fun retryAfterOutage(): String {
        // A server that is started and closed at once leaves a URL with nothing listening on it,
        // so the first request fails.
        val down = StubApiServer()
        Statics.API_ROOT_URL = down.rootUrl
        down.close()
        val main = launchMain()
        assertEquals("Request failed", snackbarText(main))
        Statics.API_ROOT_URL = server.rootUrl
        // snackbar_action is the Snackbar's Retry button; by now the live server answers.
        main.findViewById<TextView>(android.support.design.R.id.snackbar_action).performClick()
        return nextStarted(main).component!!.className
    }

    @Test
    fun failedRegistrationOrTokenCheckOffersRetry() {
        // First with no uuid, so registration fails; then with a stored uuid and a token the
        // server never issued, so the token check fails. Both retries end at EmailActivity.
        assertEquals(EmailActivity::class.java.name, retryAfterOutage())
        prefs.instance_token = "unknown"
        assertEquals(EmailActivity::class.java.name, retryAfterOutage())
    }

    @Test
    fun uuidWithoutTokenOpensEmailAtOnce() {
        prefs.instance_uuid = "not-yet-signed-in"

        // Read without waitFor, so EmailActivity must start during setup itself, with no request
        // in between.
        val started = shadowOf(launchMain()).nextStartedActivity
        assertEquals(EmailActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun wrongStoredTokenSendsBackToEmail() {
        registerAndRequestCode()
        // The server holds a different token for this uuid, so the token check fails.
        prefs.instance_token = "forged"

        assertEquals(EmailActivity::class.java.name, nextStarted(launchMain()).component!!.className)
    }
}
