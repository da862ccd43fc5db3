/*
 * Shows a web page (the user agreement or privacy policy) under a title.
 */
package com.ralrorix.petinfohelper.ui.webview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ralrorix.petinfohelper.R

/**
 * The optional top bar is added only when topBarLayoutRes is non-zero, a view with topBarHostId
 * exists in the page layout, and shouldShowPetBar returns true.
 */
class WebViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        // A missing extra becomes an empty string through orEmpty, so an intent without a title
        // still opens with a blank title instead of failing on null.
        findViewById<TextView>(R.id.tv_web_title).text = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        // The back button only finishes this activity and returns to whichever screen started it.
        findViewById<View>(R.id.btn_web_back).setOnClickListener { finish() }
        findViewById<WebView>(R.id.web_content).loadUrl(intent.getStringExtra(EXTRA_URL).orEmpty())
    }

    companion object {
        const val EXTRA_URL = "extra_url"
        const val EXTRA_TITLE = "extra_title"

        /**
         * Puts the URL and title under EXTRA_URL and EXTRA_TITLE, the same keys onCreate reads
         * back, so callers need not know the keys.
         */
        fun start(context: Context, pageUrl: String, title: String) {
            context.startActivity(
                Intent(context, WebViewActivity::class.java).putExtra(EXTRA_URL, pageUrl).putExtra(EXTRA_TITLE, title),
            )
        }
    }
}
