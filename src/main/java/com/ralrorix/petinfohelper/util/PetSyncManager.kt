/*
 * Syncs the current pet's pending health checks through MockHealthSyncRepository (the simulated
 * cloud) and remembers when the last sync finished.
 */
package com.ralrorix.petinfohelper.util

import com.ralrorix.petinfohelper.data.HealthSyncStatus
import com.ralrorix.petinfohelper.data.MockHealthSyncRepository

object PetSyncManager {
    private const val KEY_LAST_SYNC = "pet_last_sync_ms"

    private val repository = MockHealthSyncRepository()

    sealed class SyncResult {
        data class Success(val synced: Int) : SyncResult()
        data class Degraded(val reason: String) : SyncResult()
        data class Failed(val error: Throwable) : SyncResult()
    }

    val lastSyncAtMs: Long get() = MMKVStore.getString(KEY_LAST_SYNC).toLongOrNull() ?: 0L

    fun pendingCount(): Int = PetProfileStore.currentProfile?.id?.let { pending(it).size } ?: 0

    private fun pending(babyId: String) =
        HealthCheckStore.getChecks(babyId).filter { HealthSyncStatus.fromName(it.syncStatus) == HealthSyncStatus.PENDING }

    /** No current pet gives Failed; a check the repository could not sync gives Degraded. */
    suspend fun sync(): SyncResult {
        val id = PetProfileStore.currentProfile?.id ?: return SyncResult.Failed(IllegalStateException("no current pet"))
        val pending = pending(id)
        val synced = pending.count { runCatching { repository.syncCheck(it.id) }.isSuccess }
        MMKVStore.putString(KEY_LAST_SYNC, System.currentTimeMillis().toString())
        return if (synced == pending.size) SyncResult.Success(synced)
        else SyncResult.Degraded("${pending.size - synced} of ${pending.size} not synced")
    }
}
