/*
 * Turns a breed's care items, plus the yearly vaccine and monthly deworming every pet needs, into
 * care schedules for the pet; returns how many were added.
 */
package com.ralrorix.petinfohelper.util

import com.ralrorix.petinfohelper.data.BreedRepository
import com.ralrorix.petinfohelper.data.CareActionSuggestion
import com.ralrorix.petinfohelper.data.CareSchedule
import java.util.UUID

object PetBreedCareGenerator {
    fun applyToSchedules(babyId: String, breed: String, note: String, species: String): Int {
        val base = listOf(CareActionSuggestion("年度疫苗加强", 365, ""), CareActionSuggestion("体内外驱虫", 30, ""))
        val items = (base + BreedRepository().find(breed)?.care.orEmpty()).distinctBy { it.title }
        val existing = PetProfileStore.getSchedules(babyId).map { it.title }.toSet()
        val added = items.filter { it.title !in existing }
        added.forEach {
            PetProfileStore.addSchedule(
                CareSchedule(UUID.randomUUID().toString(), babyId, "BREED", it.title, System.currentTimeMillis(), it.intervalDays),
            )
        }
        return added.size
    }
}
