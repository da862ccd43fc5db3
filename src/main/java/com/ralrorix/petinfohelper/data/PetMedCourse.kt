/*
 * A medication course: perDay doses for days days, with the doses taken so far.
 */
package com.ralrorix.petinfohelper.data

data class PetMedCourse(
    val id: String,
    val babyId: String,
    val drug: String,
    val dosage: String,
    val perDay: Int,
    val days: Int,
    val startAt: Long,
    val taken: Int = 0,
    val finished: Boolean = false,
) {
    val totalTimes: Int get() = perDay * days
}
