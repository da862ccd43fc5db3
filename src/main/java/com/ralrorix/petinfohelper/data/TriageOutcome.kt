package com.ralrorix.petinfohelper.data

/**
 * 一次问询结束后的可读结果（不作绝对医学断言）。
 */
data class TriageOutcome(
    val topicTitle: String,
    val urgency: TriageUrgency,
    val matchedFlags: List<String>,
    val summary: String,
    val homeSteps: List<String>,
    val vetPrepChecklist: List<String>,
    val disclaimer: String,
)
