/*
 * The 我的 tab's view of the current pet: its name, its care check-in records and how many days in
 * a row, up to today, have one.
 */
package com.ralrorix.petinfohelper.util

import java.util.Calendar

object PetMemoStore {
    val petName: String get() = PetProfileStore.currentProfile?.name.orEmpty()

    val records: List<PetProfileStore.CareRecord>
        get() = PetProfileStore.getRecords(PetProfileStore.currentProfile?.id.orEmpty())

    /** Renames the current pet; a blank name, or no pet, is refused. */
    fun savePetName(raw: String): Boolean {
        val name = raw.trim()
        val current = PetProfileStore.currentProfile ?: return false
        if (name.isEmpty()) return false
        PetProfileStore.saveProfile(current.copy(name = name))
        return true
    }

    val continuousDays: Int
        get() {
            val days = records.map { dayKey(it.at) }.toSet()
            val cal = Calendar.getInstance()
            var n = 0
            while (dayKey(cal.timeInMillis) in days) {
                n++
                cal.add(Calendar.DAY_OF_YEAR, -1)
            }
            return n
        }

    private fun dayKey(ms: Long): Int {
        val c = Calendar.getInstance().apply { timeInMillis = ms }
        return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR)
    }
}
