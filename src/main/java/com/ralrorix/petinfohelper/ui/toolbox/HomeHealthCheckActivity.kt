/*
 * The home self-check: one answer for each of the five dimensions, optional weight, temperature
 * and note; evaluating saves the record and opens its report.
 */
package com.ralrorix.petinfohelper.ui.toolbox

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ralrorix.petinfohelper.R
import com.ralrorix.petinfohelper.data.HealthDimension
import com.ralrorix.petinfohelper.domain.PetWellnessEvaluator
import com.ralrorix.petinfohelper.ui.common.PetUi
import com.ralrorix.petinfohelper.util.HealthCheckStore
import com.ralrorix.petinfohelper.util.PetProfileStore

class HomeHealthCheckActivity : AppCompatActivity() {

    /**
     * Maps each dimension to the score of the chosen option. A dimension with no key has not been
     * answered yet.
     */
    private val answers = mutableMapOf<HealthDimension, Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = PetUi.page(this, getString(R.string.check_title))
        // For each dimension in HealthDimension.ALL's order, adds a title, a subtitle and a column
        // of option pills.
        HealthDimension.ALL.forEach { dim ->
            page.addView(PetUi.text(this, dim.title, 16f, bold = true))
            page.addView(PetUi.text(this, dim.subtitle, 12f, secondary = true))
            val options = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
            // Rebuilds only this dimension's options. A pill is selected when the stored score
            // equals its option's score.
            fun draw() {
                options.removeAllViews()
                dim.options.forEach { opt ->
                    options.addView(PetUi.pill(this, "${opt.title} · ${opt.detail}", answers[dim] == opt.score) {
                        answers[dim] = opt.score
                        draw()
                    })
                }
            }
            draw()
            page.addView(options)
        }
        // Weight and temperature are parsed with toFloatOrNull at submit, so blank or malformed
        // text becomes null.
        val weight = PetUi.input(this, getString(R.string.check_weight_hint), InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        val temp = PetUi.input(this, getString(R.string.check_temp_hint), InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        val note = PetUi.input(this, getString(R.string.check_note_hint), InputType.TYPE_CLASS_TEXT)
        listOf(weight, temp, note).forEach { page.addView(it) }
        page.addView(PetUi.pill(this, getString(R.string.check_submit), true) {
            submit(weight.text.toString(), temp.text.toString(), note.text.toString())
        })
    }

    private fun submit(weight: String, temp: String, note: String) {
        // Keys come only from HealthDimension.ALL, so an equal size means every dimension has an
        // answer.
        if (answers.size < HealthDimension.ALL.size) {
            Toast.makeText(this, R.string.check_unanswered, Toast.LENGTH_SHORT).show()
            return
        }
        // A missing extra becomes "", which matches no pet.
        val babyId = intent.getStringExtra(EXTRA_BABY_ID).orEmpty()
        // When no pet has that id, the input falls back to species "cat" and 18 months.
        val pet = PetProfileStore.pets.firstOrNull { it.id == babyId }
        val record = PetWellnessEvaluator.evaluate(
            PetWellnessEvaluator.EvalInput(
                babyId = babyId,
                species = pet?.species ?: "cat",
                ageMonths = pet?.ageMonths ?: 18,
                appetiteScore = answers.getValue(HealthDimension.APPETITE),
                hydrationScore = answers.getValue(HealthDimension.HYDRATION),
                vitalityScore = answers.getValue(HealthDimension.VITALITY),
                coatScore = answers.getValue(HealthDimension.COAT),
                excretionScore = answers.getValue(HealthDimension.EXCRETION),
                weightKg = weight.toFloatOrNull(),
                tempC = temp.toFloatOrNull(),
                note = note,
            ),
        )
        // The record is saved before its report opens, and the report is given only record.id.
        // finish() then removes the form, so going back skips it.
        HealthCheckStore.saveCheck(record)
        startActivity(HealthReportDetailActivity.intent(this, record.id))
        finish()
    }

    companion object {
        private const val EXTRA_BABY_ID = "extra_baby_id"

        fun intent(context: Context, babyId: String): Intent =
            Intent(context, HomeHealthCheckActivity::class.java).putExtra(EXTRA_BABY_ID, babyId)
    }
}
