/*
 * Poisoning first aid: the triage screen limited to the 中毒急救 topics.
 */
package com.ralrorix.petinfohelper.ui.toolbox

import com.ralrorix.petinfohelper.R

class ToxinActivity : EmergencyTriageActivity() {
    override val fixedCategory: String = "中毒急救"
    override val titleRes: Int = R.string.toxin_title
}
