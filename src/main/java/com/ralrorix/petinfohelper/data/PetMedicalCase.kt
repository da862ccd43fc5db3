/*
 * One medical case or triage record kept for a pet, shown in the agenda's case list.
 */
package com.ralrorix.petinfohelper.data

data class PetMedicalCase(
    val id: String,
    val babyId: String,
    val diagnosis: String,
    val hospital: String,
    val treatment: String = "",
    val complaint: String = "",
    val visitAt: Long = System.currentTimeMillis(),
)
