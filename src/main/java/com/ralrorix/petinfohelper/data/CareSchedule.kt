/*
 * A repeating care item for one pet: it was last done at lastAt and falls due intervalDays later.
 */
package com.ralrorix.petinfohelper.data

import java.util.concurrent.TimeUnit

data class CareSchedule(
    val id: String,
    val babyId: String,
    val type: String,
    val title: String,
    val lastAt: Long,
    val intervalDays: Int,
    val done: Boolean = false,
) {
    val nextAt: Long get() = lastAt + TimeUnit.DAYS.toMillis(intervalDays.toLong())
}
