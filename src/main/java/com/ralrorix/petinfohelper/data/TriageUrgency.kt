/*
 * Names three triage urgency levels, each pairing a short label with longer badge text.
 */
package com.ralrorix.petinfohelper.data

/** 分诊紧急度 */
enum class TriageUrgency(val label: String, val badgeText: String) {
    EMERGENCY("立即急诊", "红色紧急 · 建议立即前往宠物医院"),
    SOON_24H("24h内就医", "橙色警示 · 建议 24 小时内预约兽医"),
    HOME_WATCH("居家观察", "绿色观察 · 先居家记录并密切复查")
}
