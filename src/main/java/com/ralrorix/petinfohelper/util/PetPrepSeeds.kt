/*
 * Seeds each pet's preparation checklists (clinic visit, new pet at home, travel) once.
 */
package com.ralrorix.petinfohelper.util

import com.ralrorix.petinfohelper.data.PetPrepItem

object PetPrepSeeds {
    private const val KEY_SEEDED_PREFIX = "pet_prep_seeded_"

    /**
     * The keys are the scene values stored on each item and passed to PetLocalStore.getPrepItems.
     */
    val SEEDS: Map<String, List<String>> = mapOf(
        "CLINIC" to listOf("既往病历与免疫本", "症状照片或视频", "航空箱与吸水垫"),
        "NEWBIE" to listOf("猫砂盆/尿垫", "原主粮过渡", "安静的躲藏窝"),
        "TRAVEL" to listOf("便携水碗", "牵引绳", "随行粮与零食", "拾便袋"),
    )

    /**
     * A predictable id lets seeded items be found by the prefix "seed_prep_" plus the pet id, as
     * PetStarterSeed does when clearing them.
     */
    fun seedId(babyId: String, scene: String, index: Int) = "seed_prep_${babyId}_${scene}_$index"

    fun ensureForBaby(babyId: String) {
        val key = KEY_SEEDED_PREFIX + babyId
        // A blank id is skipped, and the per-pet flag stops reseeding, even after the seeded items
        // are cleared.
        if (babyId.isBlank() || MMKVStore.getBoolean(key)) return
        SEEDS.forEach { (scene, titles) ->
            titles.forEachIndexed { i, title ->
                PetLocalStore.addPrepItem(PetPrepItem(seedId(babyId, scene, i), babyId, scene, title, sort = i))
            }
        }
        // The flag is set only after all items are added.
        MMKVStore.putBoolean(key, true)
    }
}
