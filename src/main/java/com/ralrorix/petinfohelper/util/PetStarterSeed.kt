/*
 * Clears a pet's starter (demo) data: the starter medication course and the seeded checklists.
 */
package com.ralrorix.petinfohelper.util

object PetStarterSeed {
    fun clearStarter(petId: String) {
        PetLocalStore.removeCourse("starter_med_$petId")
        PetLocalStore.removePrepItems { it.babyId == petId && it.id.startsWith("seed_prep_${petId}_") }
    }
}
