/*
 * Three risk levels, each with a display label and badge text.
 */
package com.ralrorix.petinfohelper.data

enum class RiskLevel(val label: String, val badgeText: String) {
    LOW("居家平稳", "低风险 · 平稳观察"),
    MODERATE("建议复查", "中风险 · 居家复查"),
    HIGH("尽快就医", "高风险 · 尽快就医");

    companion object {
        /**
         * Matching is exact and case-sensitive; any unknown name gives LOW.
         */
        fun fromName(raw: String): RiskLevel = entries.firstOrNull { it.name == raw } ?: LOW
    }
}
