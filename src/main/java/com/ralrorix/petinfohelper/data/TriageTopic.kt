package com.ralrorix.petinfohelper.data

/**
 * 一个问询主题。
 */
data class TriageTopic(
    val id: String,
    val title: String,
    val category: String,
    val speciesTag: String,
    val baseUrgency: TriageUrgency,
    val redFlags: List<TriageQuestion>,
    val homeSteps: List<String>,
    val vetPrepChecklist: List<String>,
)
