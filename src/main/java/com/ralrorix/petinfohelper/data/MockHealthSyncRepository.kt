/*
 * Simulates syncing a health-check record without network access. syncCheck optionally suspends
 * for simulatedDelayMs, builds a receipt id, hands the record id, receipt and sync time to
 * persistHook (by default HealthCheckStore.markSynced), and returns a receipt with SYNCED status.
 * The receipt counter lives in the companion object, so all instances share it.
 */
package com.ralrorix.petinfohelper.data

import com.ralrorix.petinfohelper.util.HealthCheckStore
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/**
 * **Mock** 体检记录同步，不发起真实 HTTP。
 */
class MockHealthSyncRepository(
    private val simulatedDelayMs: Long = 450L,
    private val persistHook: (recordId: String, receiptId: String, syncedAtMs: Long) -> Unit = { id, receipt, t -> HealthCheckStore.markSynced(id, receipt, t) },
) {

    data class HealthSyncReceipt(
        val recordId: String,
        val receiptId: String,
        val syncedAtMs: Long,
        val statusText: String,
    )

    suspend fun syncCheck(recordId: String, nowMs: Long = System.currentTimeMillis()): HealthSyncReceipt {
        if (simulatedDelayMs > 0L) {
            delay(simulatedDelayMs)
        }
        /**
         * nowMs only sets the receipt's date part, while the syncedAt stamp below always reads the
         * real clock.
         */
        val receipt = generateReceiptId(nowMs, seq.incrementAndGet())
        val syncedAt = System.currentTimeMillis()
        persistHook(recordId, receipt, syncedAt)
        return HealthSyncReceipt(
            recordId = recordId,
            receiptId = receipt,
            syncedAtMs = syncedAt,
            statusText = HealthSyncStatus.SYNCED.label,
        )
    }

    companion object {
        private val seq = AtomicInteger(4000)

        fun generateReceiptId(nowMs: Long, sequenceNumber: Int): String {
            val day = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date(nowMs))
            // The counter starts at 4000, so the first call gets 4001 and suffix 5001; sequence
            // 9000 wraps to 1000.
            val suf = (sequenceNumber % 9000 + 1000).coerceIn(1000, 9999)
            return "HLT-$day-$suf"
        }
    }
}
