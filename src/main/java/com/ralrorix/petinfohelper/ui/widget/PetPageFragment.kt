/*
 * Base of the tab pages: inflates layoutRes under an empty-state overlay, puts the optional pet
 * top bar into topBarHostId, and renders on every resume and after a pet change (reloadAndRender).
 * It also offers the helpers the pages share: the current pet, its schedules, the pet picker, the
 * hero header and the number steppers.
 */
package com.ralrorix.petinfohelper.ui.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.ralrorix.petinfohelper.R
import com.ralrorix.petinfohelper.data.CareSchedule
import com.ralrorix.petinfohelper.data.PetProfile
import com.ralrorix.petinfohelper.ui.profile.PetProfileIntakeDialog
import com.ralrorix.petinfohelper.util.PetProfileStore
import java.util.Locale

/**
 * Subclasses supply layoutRes and renderContent; the top-bar hooks are optional and default to no
 * bar.
 */
abstract class PetPageFragment : Fragment() {

    @LayoutRes
    abstract fun layoutRes(): Int

    @LayoutRes
    open fun topBarLayoutRes(): Int = 0

    open fun topBarHostId(): Int = 0

    open fun bindTopBar(bar: View, p: PetProfile?) = Unit

    open fun shouldShowPetBar(): Boolean = false

    abstract fun renderContent(view: View)

    private var topBar: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A FrameLayout stacks its children, so the page layout and the empty-state panel share
        // the same area.
        val root = FrameLayout(requireContext())
        inflater.inflate(layoutRes(), root, true)
        // Inflated second, so the empty-state panel is drawn above the page content when it is
        // visible.
        inflater.inflate(R.layout.view_empty_state, root, true)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Typed as nullable because a page may have no host view with that id.
        val host = view.findViewById<ViewGroup?>(topBarHostId())
        if (host != null && topBarLayoutRes() != 0 && shouldShowPetBar()) {
            // The inflated bar is kept in topBar so reloadAndRender can rebind it with the current
            // pet.
            topBar = layoutInflater.inflate(topBarLayoutRes(), host, false).also { host.addView(it) }
        }
    }

    override fun onResume() {
        super.onResume()
        // Rendering on every resume picks up pet or schedule changes made on other screens.
        reloadAndRender()
    }

    fun getProfile(): PetProfile? = PetProfileStore.currentProfile

    /**
     * With no current pet the id is empty, so only schedules stored with an empty babyId are
     * returned.
     */
    fun getSchedules(): List<CareSchedule> = PetProfileStore.getSchedules(getProfile()?.id.orEmpty())

    /** Age of the current pet, 12 months when there is none. */
    fun profileAgeMonths(): Int = getProfile()?.ageMonths ?: 12

    fun reloadAndRender() {
        // Before the view exists or after it is destroyed, nothing is rendered.
        val v = view ?: return
        topBar?.let { bindTopBar(it, getProfile()) }
        renderContent(v)
    }

    fun setEmptyState(
        show: Boolean,
        @DrawableRes imageRes: Int,
        @StringRes titleRes: Int,
        @StringRes descRes: Int,
        @StringRes actionRes: Int,
        onAction: () -> Unit,
    ) {
        // Every field and the click listener are set even when hiding the panel; each call
        // replaces the previous listener.
        val panel = view?.findViewById<View>(R.id.empty_state_panel) ?: return
        panel.visibility = if (show) View.VISIBLE else View.GONE
        panel.findViewById<ImageView>(R.id.iv_empty_image).setImageResource(imageRes)
        panel.findViewById<TextView>(R.id.tv_empty_title).setText(titleRes)
        panel.findViewById<TextView>(R.id.tv_empty_desc).setText(descRes)
        panel.findViewById<TextView>(R.id.btn_empty_action).apply {
            setText(actionRes)
            setOnClickListener { onAction() }
        }
    }

    /** Lists the pets; a tap makes that pet current, the last entry opens the intake form. */
    fun openPetPicker() {
        val pets = PetProfileStore.pets
        // Any species other than "dog" is labelled as a cat; the create entry is appended last, so
        // its index equals pets.size.
        val items = (pets.map { "${it.name}（${if (it.species == "dog") "狗狗" else "猫咪"}）" } +
            getString(R.string.pet_bar_create)).toTypedArray()
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.pet_picker_title)
            .setItems(items) { _, which ->
                if (which < pets.size) {
                    PetProfileStore.setCurrent(pets[which].id)
                    reloadAndRender()
                } else {
                    // Opens the intake dialog; this page does not re-render at this point.
                    PetProfileIntakeDialog.showAlways(parentFragmentManager)
                }
            }
            .show()
    }

    fun bindHero(view: View, heroId: Int, @DrawableRes imgRes: Int, @StringRes titleRes: Int, @StringRes subRes: Int) {
        // A layout without the hero is skipped, and each inner view is optional.
        val hero = view.findViewById<View>(heroId) ?: return
        hero.findViewById<ImageView>(R.id.iv_hero_image)?.setImageResource(imgRes)
        hero.findViewById<TextView>(R.id.tv_hero_title)?.setText(titleRes)
        hero.findViewById<TextView>(R.id.tv_hero_sub)?.setText(subRes)
    }

    /**
     * A minus / value / plus row showing value as given; each tap moves by step within min..max and
     * reports the value.
     */
    fun bindStepper(
        id: Int,
        value: Float,
        min: Float,
        max: Float,
        step: Float,
        unit: String,
        onChange: (Float) -> Unit,
    ) {
        val root = view?.findViewById<View>(id) ?: return
        val label = root.findViewById<TextView>(R.id.tv_stepper_value)
        // Each call keeps its own current value in these closures, and binding the same id again
        // replaces both button listeners.
        var current = value
        fun show() {
            // One decimal for fractional steps, none otherwise: 4 with step 0.5 shows "4.0 kg",
            // and with step 1 shows "4 kg".
            label.text = String.format(Locale.US, if (step < 1f) "%.1f %s" else "%.0f %s", current, unit)
        }
        fun move(delta: Float) {
            // Rounds to one decimal before clamping to drop float drift; at 4.9 with step 0.1 and
            // max 5 the value becomes 5.0, and a further plus stays at 5.0.
            current = (Math.round((current + delta) * 10f) / 10f).coerceIn(min, max)
            show()
            // onChange fires on every tap, even when clamping leaves the value unchanged.
            onChange(current)
        }
        root.findViewById<View>(R.id.btn_stepper_minus).setOnClickListener { move(-step) }
        root.findViewById<View>(R.id.btn_stepper_plus).setOnClickListener { move(step) }
        show()
    }
}
