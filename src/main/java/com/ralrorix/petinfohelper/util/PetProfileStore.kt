/*
 * Keeps the pets, the current pet, each pet's care schedules and the care check-in records (one
 * each time a schedule is checked off as done) as Gson JSON in MMKVStore.
 */
package com.ralrorix.petinfohelper.util

import com.ralrorix.petinfohelper.data.CareSchedule
import com.ralrorix.petinfohelper.data.PetProfile
import java.util.UUID

object PetProfileStore {
    private const val KEY_PETS = "pet_profiles_v1"
    private const val KEY_CURRENT = "pet_current_id"
    private const val KEY_SCHEDULES = "pet_schedules_v1"
    private const val KEY_RECORDS = "pet_care_records_v1"

    data class CareRecord(val id: String, val babyId: String, val scheduleId: String, val title: String, val at: Long)

    val pets: List<PetProfile> get() = JsonStore.readList(KEY_PETS)

    val currentProfile: PetProfile?
        get() {
            val all = pets
            val id = MMKVStore.getString(KEY_CURRENT)
            return all.firstOrNull { it.id == id } ?: all.firstOrNull()
        }

    /** Adds the pet, or replaces the one with its id. */
    fun saveProfile(profile: PetProfile) {
        val list = pets.toMutableList()
        val idx = list.indexOfFirst { it.id == profile.id }
        if (idx >= 0) list[idx] = profile else list.add(profile)
        JsonStore.writeList(KEY_PETS, list)
    }

    fun setCurrent(id: String) = MMKVStore.putString(KEY_CURRENT, id)

    fun newPetId(): String = "pet_${UUID.randomUUID().toString().take(8)}"

    fun getSchedules(babyId: String): List<CareSchedule> =
        JsonStore.readList<CareSchedule>(KEY_SCHEDULES).filter { it.babyId == babyId }

    fun addSchedule(schedule: CareSchedule) =
        JsonStore.writeList(KEY_SCHEDULES, JsonStore.readList<CareSchedule>(KEY_SCHEDULES) + schedule)

    /** Replaces the schedule with the same id; checking one off as done adds a care record. */
    fun updateSchedule(schedule: CareSchedule) {
        val list = JsonStore.readList<CareSchedule>(KEY_SCHEDULES).toMutableList()
        val idx = list.indexOfFirst { it.id == schedule.id }
        if (idx < 0) return
        val wasDone = list[idx].done
        list[idx] = schedule
        JsonStore.writeList(KEY_SCHEDULES, list)
        if (schedule.done && !wasDone) {
            val record = CareRecord(UUID.randomUUID().toString(), schedule.babyId, schedule.id, schedule.title, schedule.lastAt)
            JsonStore.writeList(KEY_RECORDS, JsonStore.readList<CareRecord>(KEY_RECORDS) + record)
        }
    }

    fun getRecords(babyId: String): List<CareRecord> =
        JsonStore.readList<CareRecord>(KEY_RECORDS).filter { it.babyId == babyId }
}
