/*
 * Keeps per-pet health check records, calculation archive entries and article read/favorite ids in
 * MMKVStore under fixed keys, and seeds demo data for a pet. Each record kind is one Gson JSON
 * array shared by all pets, so every read loads the whole array and filters by babyId. Every
 * mutation rewrites the full array through readList and writeList. Article ids are stored as
 * comma-joined strings. ensureDemoSeeded fills an empty history and sets a per-pet flag, and once
 * that flag is set later calls return early.
 */
package com.ralrorix.petinfohelper.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralrorix.petinfohelper.data.CalcArchiveEntry
import com.ralrorix.petinfohelper.data.HealthCheckRecord
import com.ralrorix.petinfohelper.domain.PetWellnessEvaluator
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * 本地健康记录、计算档案与文章状态存储，含首启演示数据。
 */
object HealthCheckStore {

    private val gson = Gson()
    private const val KEY_CHECKS = "mb_health_checks_v1"
    private const val KEY_CALC_ARCHIVE = "mb_calc_archive_v1"
    private const val KEY_SEEDED_PREFIX = "mb_health_seeded_"
    private const val KEY_READ_ARTICLES = "mb_read_articles_v1"
    private const val KEY_FAV_ARTICLES = "mb_fav_articles_v1"

    /**
     * A blank id does nothing. If the seeded flag is already set, the method returns. Otherwise
     * three evaluated demo checks dated 14, 7 and 1 days before now are added, plus two calc
     * archives when the pet has none.
     */
    fun ensureDemoSeeded(
        babyId: String,
        species: String = "cat",
        ageMonths: Int = 18,
    ) {
        if (babyId.isBlank()) return
        val seededKey = KEY_SEEDED_PREFIX + babyId
        if (MMKVStore.getBoolean(seededKey, false)) return
        // A pet that already has checks is only flagged, so its own history never gets sample
        // records mixed in.
        if (getChecks(babyId).isNotEmpty()) {
            MMKVStore.putBoolean(seededKey, true)
            return
        }

        val now = System.currentTimeMillis()
        val plans = listOf(
            DemoSpec(14, 82, 62, 80, 78, 84, 5.4f, 38.6f, "换季饮水略少，开始加温湿粮补水"),
            DemoSpec(7, 88, 78, 86, 85, 90, 5.5f, 38.5f, "流动水碗启用后饮水明显改善，精神稳定"),
            DemoSpec(1, 95, 90, 96, 88, 95, 5.6f, 38.4f, "五维体征均衡平稳，被毛柔顺食欲积极"),
        )

        // The ids are deterministic, e.g. demo_hlt_<babyId>_0. The receipt suffix is 3010 + index
        // zero-padded to four digits, giving 3010, 3011 and 3012, after the yyyyMMdd date of ts.
        // syncedAtMs is 1.5 s after ts.
        val newChecks = plans.mapIndexed { index, spec ->
            val ts = now - TimeUnit.DAYS.toMillis(spec.daysAgo.toLong())
            PetWellnessEvaluator.evaluate(
                PetWellnessEvaluator.EvalInput(
                    babyId = babyId,
                    species = species,
                    ageMonths = ageMonths,
                    appetiteScore = spec.app,
                    hydrationScore = spec.hyd,
                    vitalityScore = spec.vit,
                    coatScore = spec.coat,
                    excretionScore = spec.exc,
                    weightKg = spec.weight,
                    tempC = spec.temp,
                    note = spec.note,
                    timestampMs = ts,
                ),
            ).copy(
                id = "demo_hlt_${babyId}_$index",
                syncStatus = "SYNCED",
                syncReceiptId = "HLT-${
                    SimpleDateFormat("yyyyMMdd", Locale.US).format(Date(ts))
                }-${String.format(Locale.US, "%04d", 3010 + index)}",
                syncedAtMs = ts + 1500L,
                isDemo = true,
            )
        }
        // The demo checks are appended to the full multi-pet list, so other pets' records are
        // kept.
        val merged = (readList<HealthCheckRecord>(KEY_CHECKS) + newChecks)
        writeList(KEY_CHECKS, merged)

        // Seeded entries go through addCalcArchive, so its 20-entry cap applies here too.
        if (getCalcArchives(babyId).isEmpty()) {
            addCalcArchive(
                CalcArchiveEntry(
                    id = "demo_calc_${babyId}_0",
                    babyId = babyId,
                    timestampMs = now - TimeUnit.DAYS.toMillis(10),
                    weightKg = 5.4f,
                    feedGrams = 162,
                    waterMl = 270,
                    bcsScore = 5,
                    activityMin = 30,
                    summary = "理想体况 BCS 5 · 每日约 162g / 270ml",
                ),
            )
            addCalcArchive(
                CalcArchiveEntry(
                    id = "demo_calc_${babyId}_1",
                    babyId = babyId,
                    timestampMs = now - TimeUnit.DAYS.toMillis(2),
                    weightKg = 5.6f,
                    feedGrams = 168,
                    waterMl = 280,
                    bcsScore = 5,
                    activityMin = 35,
                    summary = "理想体况 BCS 5 · 每日约 168g / 280ml",
                ),
            )
        }

        // The flag is written last. If writing the archives fails, the next call finds checks
        // already present and just sets the flag.
        MMKVStore.putBoolean(seededKey, true)
    }

    /**
     * Results are newest first by timestampMs.
     */
    fun getChecks(babyId: String): List<HealthCheckRecord> =
        readList<HealthCheckRecord>(KEY_CHECKS)
            .filter { it.babyId == babyId }
            .sortedByDescending { it.timestampMs }

    fun getCheckById(id: String): HealthCheckRecord? =
        readList<HealthCheckRecord>(KEY_CHECKS).find { it.id == id }

    /**
     * This is an upsert by id. An existing record is replaced at its position, otherwise the
     * record is appended.
     */
    fun saveCheck(record: HealthCheckRecord) {
        val list = readList<HealthCheckRecord>(KEY_CHECKS).toMutableList()
        val idx = list.indexOfFirst { it.id == record.id }
        if (idx >= 0) list[idx] = record else list.add(record)
        writeList(KEY_CHECKS, list)
    }

    /**
     * An unknown id returns null without writing. Otherwise the record becomes SYNCED with the
     * given receipt, and the updated copy is returned.
     */
    fun markSynced(id: String, receiptId: String, syncedAtMs: Long): HealthCheckRecord? {
        val list = readList<HealthCheckRecord>(KEY_CHECKS).toMutableList()
        val idx = list.indexOfFirst { it.id == id }
        if (idx < 0) return null
        val updated = list[idx].copy(
            syncStatus = "SYNCED",
            syncReceiptId = receiptId,
            syncedAtMs = syncedAtMs,
        )
        list[idx] = updated
        writeList(KEY_CHECKS, list)
        return updated
    }

    /**
     * An unknown id rewrites the list unchanged.
     */
    fun deleteCheck(id: String) {
        val list = readList<HealthCheckRecord>(KEY_CHECKS).filter { it.id != id }
        writeList(KEY_CHECKS, list)
    }

    /**
     * Only this pet's isDemo checks are removed. Real checks, other pets' data and seeded calc
     * archives remain.
     */
    fun clearDemo(babyId: String) {
        val list = readList<HealthCheckRecord>(KEY_CHECKS).filterNot {
            it.babyId == babyId && it.isDemo
        }
        writeList(KEY_CHECKS, list)
    }

    fun countSynced(babyId: String): Int =
        getChecks(babyId).count { it.syncStatus == "SYNCED" }

    fun getCalcArchives(babyId: String): List<CalcArchiveEntry> =
        readList<CalcArchiveEntry>(KEY_CALC_ARCHIVE)
            .filter { it.babyId == babyId }
            .sortedByDescending { it.timestampMs }

    /**
     * takeLast(20) keeps the 20 most recently appended entries across all pets, by insertion order
     * rather than timestamp. The 21st add drops the first stored entry, whichever pet it belongs
     * to.
     */
    fun addCalcArchive(entry: CalcArchiveEntry) {
        val list = readList<CalcArchiveEntry>(KEY_CALC_ARCHIVE).toMutableList()
        list.add(entry)
        writeList(KEY_CALC_ARCHIVE, list.takeLast(20))
    }

    /**
     * take(8) keeps the first eight characters of the UUID string, which is its first hex group.
     */
    fun newCalcId(): String = "calc_${UUID.randomUUID().toString().take(8)}"

    fun getReadArticleIds(): Set<String> = readStringSet(KEY_READ_ARTICLES)

    fun markArticleRead(articleId: String) {
        val ids = readStringSet(KEY_READ_ARTICLES).toMutableSet()
        ids.add(articleId)
        writeStringSet(KEY_READ_ARTICLES, ids)
    }

    fun getFavoriteArticleIds(): Set<String> = readStringSet(KEY_FAV_ARTICLES)

    /**
     * The return value is true when the id is now a favorite and false when it was removed.
     */
    fun toggleFavoriteArticle(articleId: String): Boolean {
        val ids = readStringSet(KEY_FAV_ARTICLES).toMutableSet()
        val added = if (ids.contains(articleId)) {
            ids.remove(articleId)
            false
        } else {
            ids.add(articleId)
            true
        }
        writeStringSet(KEY_FAV_ARTICLES, ids)
        return added
    }

    private data class DemoSpec(
        val daysAgo: Int,
        val app: Int,
        val hyd: Int,
        val vit: Int,
        val coat: Int,
        val exc: Int,
        val weight: Float,
        val temp: Float,
        val note: String,
    )

    /**
     * Ids are split on commas with blank pieces dropped, so an id must not contain a comma or it
     * comes back as two ids.
     */
    private fun readStringSet(key: String): Set<String> {
        val raw = MMKVStore.getString(key)
        if (raw.isBlank()) return emptySet()
        return raw.split(",").filter { it.isNotBlank() }.toSet()
    }

    private fun writeStringSet(key: String, values: Set<String>) {
        MMKVStore.putString(key, values.joinToString(","))
    }

    /**
     * The reified T lets TypeToken capture the element type at each call site. Blank or
     * unparseable stored JSON yields an empty list, which the next write then replaces.
     */
    private inline fun <reified T> readList(key: String): List<T> {
        val raw = MMKVStore.getString(key)
        if (raw.isBlank()) return emptyList()
        val type = object : TypeToken<List<T>>() {}.type
        return runCatching { gson.fromJson<List<T>>(raw, type) }.getOrNull() ?: emptyList()
    }

    private fun <T> writeList(key: String, list: List<T>) {
        MMKVStore.putString(key, gson.toJson(list))
    }
}
