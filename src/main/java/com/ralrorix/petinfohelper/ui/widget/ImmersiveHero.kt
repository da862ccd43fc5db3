/*
 * Lets a hero header draw under the status bar while keeping its content below it.
 */
package com.ralrorix.petinfohelper.ui.widget

import android.view.View
import com.ralrorix.petinfohelper.util.SystemBars

object ImmersiveHero {
    fun applyTopInset(view: View) = SystemBars.applySystemBarInsets(view, top = true)
}
