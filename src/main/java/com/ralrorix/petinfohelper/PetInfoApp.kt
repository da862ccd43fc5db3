/*
 * The Application: opens the key-value store and the network layer before any screen starts.
 */
package com.ralrorix.petinfohelper

import android.app.Application
import com.ralrorix.petinfohelper.net.http.NetworkManager
import com.ralrorix.petinfohelper.util.MMKVStore

class PetInfoApp : Application() {
    override fun onCreate() {
        super.onCreate()
        MMKVStore.init(this)
        NetworkManager.init(this)
    }
}
