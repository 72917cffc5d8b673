/*
 * Holds app-wide constants: API endpoint paths that are joined to a root URL, plus
 * shared-preference settings and a debug flag. API_ROOT_URL is a var, so it can be reassigned at
 * runtime, while the rest are compile-time constants.
 */
package com.zenravio.mydreamnotes

class Statics {
    companion object {
        var API_ROOT_URL = "https://api.service.example/v1/"
        const val API_GENERATE_OTP = "otp/create.php"
        const val API_VERIFY_OTP = "otp/verify.php"
        const val API_REGISTER_INSTANCE = "instance/create.php"
        const val API_VERIFY_INSTANCE = "instance/verify.php"
        const val API_GET_FEATURES_STATUS = "user/read_features.php"
        const val PRIVATE_MODE = 0
        const val PREF_NAME = "mydreamnotes"
        const val DEBUG = false
    }
}
