/*
 * Small builders for the screens that lay themselves out in code: a scrolling page, text, and
 * pill buttons in the app's selected / plain styles.
 */
package com.ralrorix.petinfohelper.ui.common

import android.app.Activity
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ralrorix.petinfohelper.R
import com.ralrorix.petinfohelper.util.SystemBars

object PetUi {
    /**
     * Replaces the activity's whole content view with a scrolling column and returns that column
     * for callers to fill. A second call on the same activity would replace the first page.
     */
    fun page(activity: Activity, title: String): LinearLayout {
        val column = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            val p = dp(activity, 16)
            setPadding(p, p, p, p)
        }
        val scroll = ScrollView(activity).apply {
            setBackgroundColor(ContextCompat.getColor(activity, R.color.surface_clinical))
            addView(column)
        }
        activity.setContentView(scroll)
        SystemBars.applySystemBarInsets(scroll, bottom = true, top = true)
        // The title is the column's first child, so every row a caller adds appears below it.
        column.addView(text(activity, title, 20f, bold = true))
        return column
    }

    fun text(activity: Activity, value: CharSequence, size: Float = 14f, bold: Boolean = false, secondary: Boolean = false) =
        TextView(activity).apply {
            text = value
            textSize = size
            // Passing the current typeface keeps its family and only adds the bold style.
            if (bold) setTypeface(typeface, Typeface.BOLD)
            setTextColor(ContextCompat.getColor(activity, if (secondary) R.color.text_secondary else R.color.text_primary))
            // The 6dp top and bottom padding is what spaces consecutive text rows in a page
            // column.
            setPadding(0, dp(activity, 6), 0, dp(activity, 6))
        }

    /**
     * selected chooses both the background drawable and the text colour. Callers show a new state
     * by rebuilding the pill rather than changing this one.
     */
    fun pill(activity: Activity, value: CharSequence, selected: Boolean, onClick: () -> Unit) =
        TextView(activity).apply {
            text = value
            textSize = 13f
            val p = dp(activity, 10)
            // Horizontal padding is p and vertical padding is half of it. At density 2, p is 20px,
            // giving 10px above and below.
            setPadding(p, p / 2, p, p / 2)
            setBackgroundResource(if (selected) R.drawable.bg_clinical_pill_selected else R.drawable.bg_clinical_pill)
            setTextColor(ContextCompat.getColor(activity, if (selected) R.color.white else R.color.text_primary))
            // LinearLayout params fit pills placed in LinearLayout rows. The 6dp right margin
            // separates neighbouring pills.
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { setMargins(0, dp(activity, 4), dp(activity, 6), dp(activity, 4)) }
            setOnClickListener { onClick() }
        }

    fun input(activity: Activity, hint: String, inputType: Int) = EditText(activity).apply {
        this.hint = hint
        this.inputType = inputType
    }

    /**
     * The conversion truncates toward zero: 10dp at density 2.625 is 26.25, which becomes 26px.
     */
    fun dp(activity: Activity, v: Int): Int = (v * activity.resources.displayMetrics.density).toInt()
}
