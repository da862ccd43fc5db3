/*
 * Keeps medication courses, preparation checklist items and medical cases per pet as Gson JSON in
 * MMKVStore.
 */
package com.ralrorix.petinfohelper.util

import com.ralrorix.petinfohelper.data.PetMedCourse
import com.ralrorix.petinfohelper.data.PetMedicalCase
import com.ralrorix.petinfohelper.data.PetPrepItem

/**
 * Each list is stored under one key for all pets and filtered by babyId on read; every write reads
 * the whole list, changes it and writes it back.
 */
object PetLocalStore {
    private const val KEY_COURSES = "pet_med_courses_v1"
    private const val KEY_PREP = "pet_prep_items_v1"
    private const val KEY_CASES = "pet_medical_cases_v1"

    fun getCourses(babyId: String): List<PetMedCourse> =
        JsonStore.readList<PetMedCourse>(KEY_COURSES).filter { it.babyId == babyId }

    /**
     * Appends without checking for an existing id.
     */
    fun addCourse(course: PetMedCourse) =
        JsonStore.writeList(KEY_COURSES, JsonStore.readList<PetMedCourse>(KEY_COURSES) + course)

    /**
     * Removes every course with this id; an unknown id writes the list back unchanged.
     */
    fun removeCourse(id: String) =
        JsonStore.writeList(KEY_COURSES, JsonStore.readList<PetMedCourse>(KEY_COURSES).filter { it.id != id })

    /** Records one dose; the course finishes once the doses reach totalTimes. */
    fun takeCourseDose(id: String) {
        // Finished courses are left alone; taken 2 of 3 becomes 3 and finished. With totalTimes 0,
        // taken is capped at 0 and the course is marked finished.
        val list = JsonStore.readList<PetMedCourse>(KEY_COURSES).map { c ->
            if (c.id != id || c.finished) c
            else (c.taken + 1).coerceAtMost(c.totalTimes).let { t -> c.copy(taken = t, finished = t >= c.totalTimes) }
        }
        JsonStore.writeList(KEY_COURSES, list)
    }

    /**
     * Within one pet and scene, items are ordered by their sort field.
     */
    fun getPrepItems(babyId: String, scene: String): List<PetPrepItem> =
        JsonStore.readList<PetPrepItem>(KEY_PREP).filter { it.babyId == babyId && it.scene == scene }.sortedBy { it.sort }

    fun addPrepItem(item: PetPrepItem) =
        JsonStore.writeList(KEY_PREP, JsonStore.readList<PetPrepItem>(KEY_PREP) + item)

    /**
     * The predicate is applied across all pets, so callers must include a babyId check to limit
     * removal to one pet.
     */
    fun removePrepItems(predicate: (PetPrepItem) -> Boolean) =
        JsonStore.writeList(KEY_PREP, JsonStore.readList<PetPrepItem>(KEY_PREP).filterNot(predicate))

    /**
     * Every item with this id gets the new done value.
     */
    fun setPrepDone(id: String, done: Boolean) =
        JsonStore.writeList(KEY_PREP, JsonStore.readList<PetPrepItem>(KEY_PREP).map { if (it.id == id) it.copy(done = done) else it })

    /** Newest visit first. */
    fun getCases(babyId: String): List<PetMedicalCase> =
        JsonStore.readList<PetMedicalCase>(KEY_CASES).filter { it.babyId == babyId }.sortedByDescending { it.visitAt }

    fun addCase(case: PetMedicalCase) =
        JsonStore.writeList(KEY_CASES, JsonStore.readList<PetMedicalCase>(KEY_CASES) + case)
}
