/*
 * Phone and code sign-in: an 11-digit phone starting with 1 and a 6-digit code go to the sign-in
 * service, whose token is kept in UserPrefs.
 */
package com.ralrorix.petinfohelper.ui.login

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ralrorix.petinfohelper.R
import com.ralrorix.petinfohelper.stub.SignInService
import com.ralrorix.petinfohelper.util.UserPrefs

class LoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val phone = findViewById<EditText>(R.id.et_login_phone)
        val code = findViewById<EditText>(R.id.et_login_code)
        findViewById<View>(R.id.btn_login_submit).setOnClickListener {
            val p = phone.text.toString().trim()
            val c = code.text.toString().trim()
            // The checks run in order, so when both fields are bad, only the phone error shows.
            // Regex.matches needs the whole string to match: "1" followed by exactly ten digits,
            // so 13800000000 passes but 23800000000 or twelve digits fail. The code must be
            // exactly six digits.
            val error = when {
                !Regex("1\\d{10}").matches(p) -> R.string.login_phone_invalid
                !Regex("\\d{6}").matches(c) -> R.string.login_code_invalid
                else -> null
            }
            if (error != null) {
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The sign-in call is made directly on the click, on the main thread. Whatever token
            // it returns is stored.
            val token = SignInService.signIn(p, c)
            // The nickname saved at sign-in is always the default string resource.
            UserPrefs.saveLogin(token, p, getString(R.string.login_default_nickname))
            Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show()
            // finish() closes this screen, returning to whichever screen started it.
            finish()
        }
    }
}
