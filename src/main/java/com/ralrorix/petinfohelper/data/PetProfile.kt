/*
 * One pet's profile: species is "cat" or "dog", age in months, weight in kilograms.
 */
package com.ralrorix.petinfohelper.data

data class PetProfile(
    val id: String,
    val name: String,
    val species: String = "cat",
    val breed: String = "",
    val ageMonths: Int = 12,
    val weightKg: Float = 0f,
    val sterilized: Boolean = false,
)
