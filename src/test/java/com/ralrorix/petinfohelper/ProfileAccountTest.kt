/*
 * Covers the account parts of the profile tab: phone login and logout, the policy pages, and the
 * feedback dialog. signInThenSignOut follows the account button into LoginActivity and submits
 * invalid and then valid input. It reopens the tab to check the masked phone number, and confirms
 * logout through an AlertDialog. The policy test opens each row in WebViewActivity and reads the
 * URL that was loaded. The feedback test checks that an empty message keeps the dialog open and
 * that accepted text is stored in MMKVStore.
 */
package com.ralrorix.petinfohelper

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.ralrorix.petinfohelper.ui.feedback.FeedbackDialog
import com.ralrorix.petinfohelper.ui.login.LoginActivity
import com.ralrorix.petinfohelper.ui.main.MainActivity
import com.ralrorix.petinfohelper.ui.webview.WebViewActivity
import com.ralrorix.petinfohelper.util.MMKVStore
import com.ralrorix.petinfohelper.util.UserPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProfileAccountTest {

    /**
     * This one view is both the login and the logout button, and its text shows which action it
     * performs.
     */
    private fun account(main: MainActivity) = main.findViewById<TextView>(R.id.btn_account_action)

    @Test
    fun signInThenSignOut() {
        val main = TestUi.mine()
        // When nobody is logged in, the button starts LoginActivity, which is built from the
        // recorded intent.
        account(main).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        // Fills both fields and presses submit. The result is read from the toast, the login state
        // and whether the activity is finishing.
        fun submit(phone: String, code: String) {
            login.findViewById<EditText>(R.id.et_login_phone).setText(phone)
            login.findViewById<EditText>(R.id.et_login_code).setText(code)
            login.findViewById<View>(R.id.btn_login_submit).performClick()
        }
        // A phone number that is too short is rejected before the code is checked.
        submit("13812", "123456")
        assertEquals(login.getString(R.string.login_phone_invalid), TestUi.toast())
        // An empty code is rejected, and the screen stays open without logging in.
        submit("13812345678", "")
        assertEquals(login.getString(R.string.login_code_invalid), TestUi.toast())
        assertFalse(UserPrefs.isLoggedIn || login.isFinishing)
        // A valid phone number and a six-digit code log in and close the login screen.
        submit("13812345678", "246810")
        assertTrue(login.isFinishing && UserPrefs.isLoggedIn)

        val again = TestUi.mine()
        // A fresh tab shows the phone number with its middle four digits masked.
        assertEquals("138****5678", again.findViewById<TextView>(R.id.tv_account_subtitle).text)
        assertEquals(again.getString(R.string.profile_logout), account(again).text)
        // Logout asks for confirmation, and only the positive button clears the login.
        account(again).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestUi.idle()
        assertFalse(UserPrefs.isLoggedIn)
        assertEquals(again.getString(R.string.profile_login_now), account(again).text)
        assertEquals(again.getString(R.string.profile_not_logged_in), again.findViewById<TextView>(R.id.tv_account_subtitle).text)
    }

    @Test
    fun policyRowsOpenTheirPages() {
        val main = TestUi.mine()
        // Each row starts WebViewActivity, and the loaded URL ends with that row's page name.
        mapOf(R.id.ll_user_agreement_row to "user", R.id.ll_privacy_row to "privacy").forEach { (row, page) ->
            main.findViewById<View>(row).performClick()
            val intent = shadowOf(main).nextStartedActivity
            val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
            assertEquals(
                "https://api.company.example/agreement/YOUR_APP_ID/$page",
                shadowOf(web.findViewById<WebView>(R.id.web_content)).lastLoadedUrl
            )
        }
    }

    @Test
    fun feedbackRefusesEmptyAndKeepsText() {
        val main = TestUi.mine()
        main.findViewById<View>(R.id.ll_feedback_row).performClick()
        TestUi.idle()
        // The feedback dialog is a DialogFragment found under the tag "feedback".
        val dialog = (main.supportFragmentManager.findFragmentByTag("feedback") as DialogFragment).dialog as AlertDialog
        val input = TestUi.views(dialog.window!!.decorView).filterIsInstance<EditText>().single()
        // Confirming while the field is empty only shows a toast and leaves the dialog showing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(main.getString(R.string.feedback_empty), TestUi.toast())
        assertTrue(dialog.isShowing)
        input.setText("希望加入体重曲线")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(main.getString(R.string.feedback_thanks), TestUi.toast())
        // The accepted text is stored under FeedbackDialog.KEY_FEEDBACK exactly as typed.
        assertEquals("希望加入体重曲线", MMKVStore.getString(FeedbackDialog.KEY_FEEDBACK))
    }
}
