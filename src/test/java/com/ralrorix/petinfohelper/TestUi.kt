/*
 * Helpers that let the UI tests work like a user: walk the view tree, find or tap a TextView by
 * its text, and read the latest toast. They also build activities and seed a current pet. tap
 * idles the main looper after clicking so that posted UI updates land before the next read. main
 * returns a new MainActivity on each call, and that activity reads the shared stores which pet
 * writes, so pet must run first when a screen needs a pet.
 */
package com.ralrorix.petinfohelper

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralrorix.petinfohelper.data.PetProfile
import com.ralrorix.petinfohelper.ui.main.MainActivity
import com.ralrorix.petinfohelper.util.PetProfileStore
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Finds and taps views by their text, as a user would, and reads what the app showed. */
object TestUi {
    /**
     * Depth-first walk that lists the root before its children, in child order.
     */
    fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * A view that is not attached reports isShown as false, so a VISIBLE flag on the view itself
     * is also accepted. A TextView under a hidden parent can therefore still be matched.
     */
    fun texts(root: View): List<TextView> = views(root).filterIsInstance<TextView>().filter { it.isShown || it.visibility == View.VISIBLE }

    /**
     * Matches by substring, and throws NoSuchElementException when no visible text contains the
     * string.
     */
    fun find(root: View, text: String): TextView = texts(root).first { it.text.toString().contains(text) }

    fun has(root: View, text: String): Boolean = texts(root).any { it.text.toString().contains(text) }

    fun tap(root: View, text: String) {
        find(root, text).performClick()
        idle()
    }

    /**
     * Runs every task already queued on the main looper, but not tasks posted with a delay.
     */
    fun idle() = ShadowLooper.idleMainLooper()

    /**
     * Returns null when no toast has been shown.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun root(activity: Activity): View = activity.window.decorView

    /**
     * Builds a new activity through the whole setup lifecycle, so it reflects the stores as they
     * are now.
     */
    fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** A fresh MainActivity on the 我的 tab. */
    fun mine(): MainActivity = main().also { it.selectTab(R.id.tab_profile) }

    /**
     * The id comes from the name, and the pet is saved and then made current.
     */
    fun pet(name: String = "Mimi", species: String = "cat", weightKg: Float = 4.2f): PetProfile =
        PetProfile("pet_$name", name, species, "", 18, weightKg, false).also {
            PetProfileStore.saveProfile(it)
            PetProfileStore.setCurrent(it.id)
        }
}
