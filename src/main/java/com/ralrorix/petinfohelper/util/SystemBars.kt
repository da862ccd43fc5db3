/*
 * Edge-to-edge drawing and padding views by the system bars' insets.
 */
package com.ralrorix.petinfohelper.util

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

object SystemBars {
    fun enableEdgeToEdge(activity: Activity) = WindowCompat.setDecorFitsSystemWindows(activity.window, false)

    /** Adds the status bar height on top and the navigation bar height at the bottom, as asked. */
    fun applySystemBarInsets(view: View, bottom: Boolean = false, top: Boolean = false) {
        val start = intArrayOf(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom)
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(start[0], start[1] + if (top) bars.top else 0, start[2], start[3] + if (bottom) bars.bottom else 0)
            insets
        }
        ViewCompat.requestApplyInsets(view)
    }
}
