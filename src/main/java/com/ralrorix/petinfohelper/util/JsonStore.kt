/*
 * Reads and writes Gson JSON lists in MMKVStore, for the stores that keep lists of records.
 */
package com.ralrorix.petinfohelper.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

internal object JsonStore {
    val gson = Gson()

    inline fun <reified T> readList(key: String): List<T> {
        val raw = MMKVStore.getString(key)
        if (raw.isBlank()) return emptyList()
        val type = object : TypeToken<List<T>>() {}.type
        return runCatching { gson.fromJson<List<T>>(raw, type) }.getOrNull() ?: emptyList()
    }

    fun <T> writeList(key: String, list: List<T>) = MMKVStore.putString(key, gson.toJson(list))
}
