/*
 * Holds which family role (admin, family, walker, boarder) is active on this device.
 */
package com.ralrorix.petinfohelper.util

object PetSpineStore {
    private const val KEY_ACTIVE = "spine_active_member"
    const val DEFAULT_MEMBER = "member_admin"

    fun ensureDefaultMember() {
        if (MMKVStore.getString(KEY_ACTIVE).isBlank()) setActiveMember(DEFAULT_MEMBER)
    }

    fun setActiveMember(memberId: String) = MMKVStore.putString(KEY_ACTIVE, memberId)

    fun activeMemberId(): String = MMKVStore.getString(KEY_ACTIVE)
}
