/*
 * The 我的 tab's sync card: shows the last sync time and the pending checks, and a button that
 * starts a sync.
 */
package com.ralrorix.petinfohelper.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.ralrorix.petinfohelper.R
import com.ralrorix.petinfohelper.util.PetSyncManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PetSyncCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val statusView: TextView
    private val button: TextView

    init {
        // The card's children are inflated directly into this LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.view_sync_card, this, true)
        statusView = findViewById(R.id.tv_sync_status)
        button = findViewById(R.id.btn_sync_now)
        // Refreshing here shows the status on creation; after that it changes only when a caller
        // invokes refresh.
        refresh()
    }

    /**
     * Only sets the listener; the caller switches the button with setSyncing and setIdle around
     * the sync.
     */
    fun setOnSyncClick(action: () -> Unit) = button.setOnClickListener { action() }

    fun setSyncing() {
        button.isEnabled = false
        button.setText(R.string.sync_running)
    }

    fun setIdle() {
        button.isEnabled = true
        button.setText(R.string.sync_now)
    }

    fun refresh() {
        // The layout preview skips the store reads, since the Application that initialises
        // MMKVStore does not run there.
        if (isInEditMode) return
        val last = PetSyncManager.lastSyncAtMs
        // A stored time of 0 means no sync yet and is shown as "--".
        val time = if (last > 0L) SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(last)) else "--"
        statusView.text = context.getString(R.string.sync_status_fmt, time, PetSyncManager.pendingCount())
    }
}
