/*
 * The signed-in account: token, phone and nickname kept in MMKVStore.
 */
package com.ralrorix.petinfohelper.util

object UserPrefs {
    private const val KEY_TOKEN = "user_access_token"
    private const val KEY_PHONE = "user_phone"
    private const val KEY_NICKNAME = "user_nickname"

    /**
     * Being logged in means only that a non-empty token is stored.
     */
    val isLoggedIn: Boolean get() = !accessToken.isNullOrEmpty()

    /**
     * An empty stored string is reported as null.
     */
    val accessToken: String? get() = MMKVStore.getString(KEY_TOKEN).ifEmpty { null }

    val userPhone: String get() = MMKVStore.getString(KEY_PHONE)

    val nickname: String get() = MMKVStore.getString(KEY_NICKNAME)

    /**
     * Three separate writes, one for each value.
     */
    fun saveLogin(token: String, phone: String, nickname: String) {
        MMKVStore.putString(KEY_TOKEN, token)
        MMKVStore.putString(KEY_PHONE, phone)
        MMKVStore.putString(KEY_NICKNAME, nickname)
    }

    /** 13812345678 becomes 138****5678; shorter input is returned as it is. */
    fun maskPhone(phone: String): String =
        if (phone.length >= 7) phone.take(3) + "****" + phone.takeLast(4) else phone

    /**
     * Afterward isLoggedIn is false, and the phone and nickname read back as empty strings.
     */
    fun clear() {
        MMKVStore.remove(KEY_TOKEN)
        MMKVStore.remove(KEY_PHONE)
        MMKVStore.remove(KEY_NICKNAME)
    }
}
