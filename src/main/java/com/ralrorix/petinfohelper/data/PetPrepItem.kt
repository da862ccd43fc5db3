/*
 * One checklist item of a preparation scene (CLINIC, NEWBIE or TRAVEL) for a pet.
 */
package com.ralrorix.petinfohelper.data

data class PetPrepItem(
    val id: String,
    val babyId: String,
    val scene: String,
    val title: String,
    val emoji: String = "",
    val done: Boolean = false,
    val sort: Int = 0,
)
