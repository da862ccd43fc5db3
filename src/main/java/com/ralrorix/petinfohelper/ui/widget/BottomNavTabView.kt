/*
 * Builds one bottom-navigation tab in code as a vertical stack of a thin indicator bar, an icon
 * and a one-line label. bind sets the content, and setSelected changes the view's selected flag.
 * Both then call applyState, which reads isSelected and recolors every child, so what the tab
 * shows always matches the last of those calls.
 */
package com.ralrorix.petinfohelper.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ralrorix.petinfohelper.R

/**
 * 底部导航单个 tab（图标 + 文字 + 选中态色条）。
 *
 * 选中：选中色图标 + 粗体文字 + 上方 3dp 色条；
 * 未选：未选色图标 + 常规文字，无色条。
 */
class BottomNavTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val iconView: ImageView
    private val textView: TextView
    private val topIndicator: View

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        isClickable = true
        isFocusable = true
        val value = TypedValue()
        // The ripple background is applied only when the theme resolves selectableItemBackground;
        // otherwise the tab keeps no background.
        if (context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
            background = ContextCompat.getDrawable(context, value.resourceId)
        }

        topIndicator = View(context).apply {
            layoutParams = LayoutParams(dp(28), dp(3)).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = dp(2).toFloat()
                setColor(ContextCompat.getColor(context, R.color.tab_selected))
            }
            // INVISIBLE rather than GONE keeps the 3dp slot reserved, so the icon and label stay
            // at the same height whether or not the tab is selected.
            visibility = INVISIBLE
        }

        val iconSize = resources.getDimensionPixelSize(R.dimen.tab_icon_size)
        iconView = ImageView(context).apply {
            layoutParams = LayoutParams(iconSize, iconSize).apply {
                topMargin = dp(6)
            }
        }

        textView = TextView(context).apply {
            textSize = 11f
            includeFontPadding = false
            isSingleLine = true
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dp(3) }
        }

        setPadding(0, 0, 0, dp(6))
        addView(topIndicator)
        addView(iconView)
        addView(textView)
    }

    fun bind(iconRes: Int, label: CharSequence) {
        iconView.setImageResource(iconRes)
        textView.text = label
        applyState()
    }

    /**
     * Calling applyState here means a selection set by a parent or by code updates the colors at
     * once, with no need to call bind again.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        applyState()
    }

    private fun applyState() {
        val activeColor = ContextCompat.getColor(context, R.color.tab_selected)
        val inactiveColor = ContextCompat.getColor(context, R.color.tab_unselected)
        val color = if (isSelected) activeColor else inactiveColor

        topIndicator.visibility = if (isSelected) VISIBLE else INVISIBLE
        (topIndicator.background as? GradientDrawable)?.setColor(color)

        // The tint draws the icon as a single-color shape in the active or inactive color,
        // replacing the drawable's own colors.
        iconView.setColorFilter(color)
        // Scale works around the view's pivot, which defaults to its center, so the 6% enlargement
        // leaves the layout size unchanged.
        iconView.scaleX = if (isSelected) 1.06f else 1.0f
        iconView.scaleY = if (isSelected) 1.06f else 1.0f

        textView.setTextColor(color)
        textView.typeface = if (isSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }

    /**
     * Converts dp to pixels and truncates toward zero; for example, 3dp at density 2.625 gives
     * 7.875, which becomes 7px.
     */
    private fun dp(value: Int): Int =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics
        ).toInt()
}
