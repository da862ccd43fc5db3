/*
 * Immutable value holding an integer score with its title and detail text.
 */
package com.ralrorix.petinfohelper.data

data class DimensionOption(
    val score: Int,
    val title: String,
    val detail: String
)
