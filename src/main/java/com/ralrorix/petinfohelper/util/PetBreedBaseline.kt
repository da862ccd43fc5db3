/*
 * The care baseline line shown for a pet's breed.
 */
package com.ralrorix.petinfohelper.util

import com.ralrorix.petinfohelper.data.BreedRepository

object PetBreedBaseline {
    /**
     * The species word is only used when the breed is not found; anything other than "dog",
     * compared case-insensitively, counts as a cat.
     */
    fun summaryLine(species: String, breed: String): String {
        val speciesName = if (species.equals("dog", true)) "犬" else "猫"
        val known = BreedRepository().find(breed)
        return if (known != null) "品种基线 · ${known.name}：${known.baseline}"
        else "品种基线 · $speciesName：按时驱虫、疫苗与称重，选择品种后可获得专属照护基线"
    }
}
