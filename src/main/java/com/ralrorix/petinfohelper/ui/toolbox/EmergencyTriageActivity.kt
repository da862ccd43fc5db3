/*
 * Symptom triage: category chips and a search narrow EmergencyTriageEngine's topics; a topic shows
 * its two yes/no questions, and evaluating shows the outcome, which can be kept as a medical case
 * of the current pet.
 */
package com.ralrorix.petinfohelper.ui.toolbox

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.ralrorix.petinfohelper.R
import com.ralrorix.petinfohelper.data.PetMedicalCase
import com.ralrorix.petinfohelper.data.TriageOutcome
import com.ralrorix.petinfohelper.data.TriageTopic
import com.ralrorix.petinfohelper.data.TriageUrgency
import com.ralrorix.petinfohelper.domain.EmergencyTriageEngine
import com.ralrorix.petinfohelper.ui.common.PetUi
import com.ralrorix.petinfohelper.util.PetLocalStore
import com.ralrorix.petinfohelper.util.PetProfileStore
import java.util.UUID

/**
 * Open so subclasses such as the toxin screen can override fixedCategory and titleRes.
 */
open class EmergencyTriageActivity : AppCompatActivity() {

    /** A fixed category hides the chips (the toxin screen); null lets the user pick one. */
    protected open val fixedCategory: String? = null
    /**
     * The string resource used as the page title.
     */
    protected open val titleRes: Int = R.string.triage_title

    /**
     * Holds the chosen chip label, with "全部" as the first chip. It is passed to
     * EmergencyTriageEngine.filter unchanged.
     */
    private var category = "全部"
    /**
     * The raw search text, not trimmed. Every edit replaces it.
     */
    private var query = ""
    private lateinit var chips: LinearLayout
    private lateinit var list: LinearLayout
    private lateinit var detail: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = PetUi.page(this, getString(titleRes))
        page.addView(PetUi.input(this, getString(R.string.triage_search_hint), InputType.TYPE_CLASS_TEXT).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                // Each edit re-runs renderList, rebuilding chips and list. The detail pane is
                // untouched, so an open topic stays on screen.
                override fun afterTextChanged(s: Editable?) {
                    query = s?.toString().orEmpty()
                    renderList()
                }
            })
        })
        chips = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        detail = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // Below the search box the order is chips, then list, then detail.
        listOf(chips, list, detail).forEach { page.addView(it) }
        renderList()
    }

    private fun renderList() {
        chips.removeAllViews()
        // With a fixed category, the chip container stays empty and filtering uses fixedCategory,
        // so category has no effect.
        if (fixedCategory == null) {
            val row = LinearLayout(this)
            (listOf("全部") + EmergencyTriageEngine.TOPICS.map { it.category }.distinct()).forEach { c ->
                row.addView(PetUi.pill(this, c, c == category) {
                    category = c
                    renderList()
                })
            }
            chips.addView(HorizontalScrollView(this).apply { addView(row) })
        }
        list.removeAllViews()
        val topics = EmergencyTriageEngine.filter(query, fixedCategory ?: category)
        // When no topic matches, a single secondary line replaces the list.
        if (topics.isEmpty()) list.addView(PetUi.text(this, getString(R.string.triage_empty), secondary = true))
        topics.forEach { t ->
            list.addView(PetUi.pill(this, "${t.title} · ${t.speciesTag}", false) { showTopic(t) })
        }
    }

    /**
     * Replaces the detail pane. The yes set is created fresh for each call, so opening or
     * reopening a topic always starts with every question answered No.
     */
    private fun showTopic(topic: TriageTopic) {
        detail.removeAllViews()
        detail.addView(PetUi.text(this, topic.title, 17f, bold = true))
        val yes = mutableSetOf<Int>()
        // i is the question's index in redFlags, and yes holds the indexes answered Yes.
        topic.redFlags.forEachIndexed { i, q ->
            detail.addView(PetUi.text(this, q.prompt))
            val row = LinearLayout(this)
            // A local function per question that captures this row and i, so a tap redraws only
            // that question's two pills.
            fun draw() {
                row.removeAllViews()
                row.addView(PetUi.pill(this, getString(R.string.triage_yes), i in yes) { yes.add(i); draw() })
                // No is shown as selected whenever i is not in yes, which makes No the starting
                // answer.
                row.addView(PetUi.pill(this, getString(R.string.triage_no), i !in yes) { yes.remove(i); draw() })
            }
            draw()
            detail.addView(row)
        }
        val outcomeBox = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // Evaluation reads the yes set at tap time. Each tap replaces the earlier outcome shown in
        // outcomeBox.
        detail.addView(PetUi.pill(this, getString(R.string.triage_evaluate), true) {
            showOutcome(outcomeBox, EmergencyTriageEngine.evaluateTopic(topic, yes))
        })
        detail.addView(outcomeBox)
    }

    private fun showOutcome(box: LinearLayout, outcome: TriageOutcome) {
        box.removeAllViews()
        // The when covers all three urgency values, picking the badge background and its text
        // colour.
        val (bg, fg) = when (outcome.urgency) {
            TriageUrgency.EMERGENCY -> R.drawable.bg_risk_high to R.color.risk_high_text
            TriageUrgency.SOON_24H -> R.drawable.bg_risk_mid to R.color.risk_mid_text
            TriageUrgency.HOME_WATCH -> R.drawable.bg_risk_low to R.color.risk_low_text
        }
        box.addView(PetUi.text(this, outcome.urgency.badgeText, 15f, bold = true).apply {
            setBackgroundResource(bg)
            setTextColor(ContextCompat.getColor(context, fg))
        })
        box.addView(PetUi.text(this, outcome.summary))
        outcome.matchedFlags.forEach { box.addView(PetUi.text(this, "⚠ $it")) }
        box.addView(PetUi.text(this, getString(R.string.triage_home_steps), bold = true))
        outcome.homeSteps.forEach { box.addView(PetUi.text(this, "• $it")) }
        box.addView(PetUi.text(this, getString(R.string.triage_vet_prep), bold = true))
        outcome.vetPrepChecklist.forEach { box.addView(PetUi.text(this, "☐ $it")) }
        box.addView(PetUi.text(this, outcome.disclaimer, 12f, secondary = true))
        // The current pet is read when Save is tapped, not when the topic was opened.
        box.addView(PetUi.pill(this, getString(R.string.triage_save_case), true) {
            val babyId = PetProfileStore.currentProfile?.id
            // Without a current pet, a toast is shown and nothing is saved.
            if (babyId == null) {
                Toast.makeText(this, R.string.trs_g_mine_not_login, Toast.LENGTH_SHORT).show()
                return@pill
            }
            // The case stores the topic title as diagnosis, the urgency label as hospital and the
            // summary as complaint. Treatment is left empty, and visitAt defaults to now. Each tap
            // adds another case with a new random id.
            PetLocalStore.addCase(
                PetMedicalCase(UUID.randomUUID().toString(), babyId, outcome.topicTitle, outcome.urgency.label,
                    complaint = outcome.summary),
            )
            Toast.makeText(this, R.string.triage_case_saved, Toast.LENGTH_SHORT).show()
        })
    }

    companion object {
        /**
         * This intent always opens the base class; the toxin screen is not reached through it.
         */
        fun intent(context: Context): Intent = Intent(context, EmergencyTriageActivity::class.java)
    }
}
