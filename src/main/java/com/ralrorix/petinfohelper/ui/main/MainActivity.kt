/*
 * The start screen: a bottom bar of four tabs (工具箱, 计算, 日程, 我的) over the tab page.
 */
package com.ralrorix.petinfohelper.ui.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.ralrorix.petinfohelper.R
import com.ralrorix.petinfohelper.ui.profile.ProfileFragment
import com.ralrorix.petinfohelper.ui.toolbox.AgendaFragment
import com.ralrorix.petinfohelper.ui.toolbox.CalcFragment
import com.ralrorix.petinfohelper.ui.toolbox.ToolboxFragment
import com.ralrorix.petinfohelper.ui.widget.BottomNavTabView

class MainActivity : AppCompatActivity() {

    /**
     * Each triple holds the tab view's id, its icon and its label. The view id also serves as the
     * tab key passed to selectTab and kept in saved state.
     */
    private val tabs = listOf(
        Triple(R.id.tab_toolbox, R.drawable.ic_tab_toolbox, R.string.tab_toolbox),
        Triple(R.id.tab_calc, R.drawable.ic_tab_calc, R.string.tab_calc),
        Triple(R.id.tab_agenda, R.drawable.ic_tab_agenda, R.string.tab_agenda),
        Triple(R.id.tab_profile, R.drawable.ic_tab_profile, R.string.tab_profile),
    )
    /**
     * The view id of the selected tab. It starts as the toolbox tab.
     */
    private var currentTab = R.id.tab_toolbox

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        tabs.forEach { (id, icon, label) ->
            findViewById<BottomNavTabView>(id).apply {
                bind(icon, getString(label))
                setOnClickListener { selectTab(id) }
            }
        }
        // After recreation, the saved tab is restored. On a first launch there is no bundle, so
        // the toolbox tab opens.
        selectTab(savedInstanceState?.getInt(KEY_TAB) ?: R.id.tab_toolbox)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_TAB, currentTab)
    }

    /**
     * Any id that is not calc, agenda or profile shows the toolbox page, but currentTab still
     * records the id that was passed.
     */
    fun selectTab(id: Int) {
        currentTab = id
        // Exactly one tab view is marked selected: the one whose id equals the argument.
        tabs.forEach { (tabId, _, _) -> findViewById<BottomNavTabView>(tabId).isSelected = tabId == id }
        val page: Fragment = when (id) {
            R.id.tab_calc -> CalcFragment()
            R.id.tab_agenda -> AgendaFragment()
            R.id.tab_profile -> ProfileFragment()
            else -> ToolboxFragment()
        }
        // A new fragment is created on every call, even when the same tab is tapped again, so the
        // page's state is rebuilt from scratch. commitNow attaches it before this method returns.
        supportFragmentManager.beginTransaction().replace(R.id.main_container, page).commitNow()
    }

    /** Builds the open tab again, so it shows a pet that was just created or picked. */
    fun reloadCurrentTab() = selectTab(currentTab)

    companion object {
        private const val KEY_TAB = "main_tab"
    }
}
