/*
 * Checks that MainActivity opens with ToolboxFragment in main_container, and that selectTab
 * replaces it with AgendaFragment and marks the agenda tab view as selected.
 */
package com.ralrorix.petinfohelper

import com.ralrorix.petinfohelper.ui.main.MainActivity
import com.ralrorix.petinfohelper.ui.toolbox.AgendaFragment
import com.ralrorix.petinfohelper.ui.toolbox.ToolboxFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsOnToolboxAndSwitchesToAgenda() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_container) is ToolboxFragment)
        // selectTab swaps the fragment right away, so no looper idling is needed before the
        // lookup.
        activity.selectTab(R.id.tab_agenda)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_container) is AgendaFragment)
        assertTrue(activity.findViewById<android.view.View>(R.id.tab_agenda).isSelected)
    }
}
