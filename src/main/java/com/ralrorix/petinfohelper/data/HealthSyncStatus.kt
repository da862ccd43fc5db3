/*
 * Defines the two sync states of a health record, each with a display label, and turns stored
 * names back into a state leniently.
 */
package com.ralrorix.petinfohelper.data

enum class HealthSyncStatus(val label: String) {
    PENDING("本地已保存 · 待同步"),
    SYNCED("已本地保存 · 模拟云端已同步");

    companion object {
        /** Any name other than SYNCED falls back to PENDING. */
        fun fromName(raw: String): HealthSyncStatus =
            if (raw == SYNCED.name) SYNCED else PENDING
    }
}
