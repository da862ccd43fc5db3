/*
 * Drives the profile screen: onViewCreated looks up the views once and wires handlers for account,
 * sync, intake, pet name, demo-data clearing, feedback, policy rows and role cards. refresh
 * re-reads UserPrefs, PetMemoStore, PetProfileStore and HealthCheckStore on every onResume, and
 * again after saving the pet name, clearing demo data or logging out. The lateinit view fields are
 * state shared between these steps, so refresh only works after onViewCreated has assigned them.
 * Role selection is kept in PetSpineStore and repainted by refreshRoleCards. Sync runs in a
 * coroutine tied to the view lifecycle and puts the sync card back to idle when it returns.
 */
package com.ralrorix.petinfohelper.ui.profile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.ralrorix.petinfohelper.R
import com.ralrorix.petinfohelper.config.AppConfig
import com.ralrorix.petinfohelper.ui.common.PetSheets
import com.ralrorix.petinfohelper.ui.feedback.FeedbackDialog
import com.ralrorix.petinfohelper.ui.login.LoginActivity
import com.ralrorix.petinfohelper.ui.toolbox.CareLibraryActivity
import com.ralrorix.petinfohelper.ui.toolbox.EmergencyTriageActivity
import com.ralrorix.petinfohelper.ui.webview.WebViewActivity
import com.ralrorix.petinfohelper.ui.widget.ImmersiveHero
import com.ralrorix.petinfohelper.ui.widget.PetSyncCardView
import com.ralrorix.petinfohelper.util.HealthCheckStore
import com.ralrorix.petinfohelper.util.PetMemoStore
import com.ralrorix.petinfohelper.util.PetProfileStore
import com.ralrorix.petinfohelper.util.PetSpineStore
import com.ralrorix.petinfohelper.util.PetStarterSeed
import com.ralrorix.petinfohelper.util.PetSyncManager
import com.ralrorix.petinfohelper.util.SystemBars
import com.ralrorix.petinfohelper.util.UserPrefs
import kotlinx.coroutines.launch

/** 我的页面：账号、宠物信息、同步、角色卡与关于 */
class ProfileFragment : Fragment() {

    /**
     * Assigned in onViewCreated and read by refresh; reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var accountTitle: TextView
    private lateinit var accountSubtitle: TextView
    private lateinit var accountAction: TextView
    private lateinit var petNameInput: EditText
    private lateinit var petSummary: TextView
    private lateinit var syncCard: PetSyncCardView
    private lateinit var featureStat: TextView
    private lateinit var featureStat2: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The hero takes the top inset and the content root the bottom one, so each edge is padded
        // once; missing views are skipped by the safe calls.
        view.findViewById<View>(R.id.hero_mine)?.let { ImmersiveHero.applyTopInset(it) }
        view.findViewById<View>(R.id.content_root)?.let { SystemBars.applySystemBarInsets(it, bottom = true) }
        accountTitle = view.findViewById(R.id.tv_account_title)
        accountSubtitle = view.findViewById(R.id.tv_account_subtitle)
        accountAction = view.findViewById(R.id.btn_account_action)
        petNameInput = view.findViewById(R.id.et_pet_name)
        petSummary = view.findViewById(R.id.tv_pet_summary)
        accountAction.setOnClickListener {
            // Both this check and the button label set in refresh read UserPrefs.isLoggedIn, so
            // the same button logs out when signed in and opens login otherwise.
            if (UserPrefs.isLoggedIn) confirmLogout() else openLogin()
        }
        view.findViewById<View>(R.id.btn_mine_open_library)?.setOnClickListener {
            startActivity(CareLibraryActivity.intent(requireContext()))
        }
        view.findViewById<View>(R.id.btn_mine_open_triage)?.setOnClickListener {
            startActivity(EmergencyTriageActivity.intent(requireContext()))
        }

        syncCard = view.findViewById(R.id.sync_card)
        featureStat = view.findViewById(R.id.tv_feature_stat)
        featureStat2 = view.findViewById(R.id.tv_feature_stat2)
        syncCard.setOnSyncClick {
            // The card enters its syncing state before the suspend call, and setIdle below undoes
            // it only after sync returns.
            syncCard.setSyncing()
            // 同步结束后恢复卡片状态；降级或失败时提示
            viewLifecycleOwner.lifecycleScope.launch {
                val result = PetSyncManager.sync()
                // The coroutine follows the view lifecycle, but this guard also skips the card
                // updates and requireContext when the fragment was detached while sync was
                // running.
                if (!isAdded) return@launch
                syncCard.setIdle()
                syncCard.refresh()
                // Degraded and Failed share one toast; any other result finishes silently.
                when (result) {
                    is PetSyncManager.SyncResult.Degraded,
                    is PetSyncManager.SyncResult.Failed -> Toast.makeText(
                        requireContext(), R.string.sync_degraded, Toast.LENGTH_SHORT
                    ).show()
                    else -> Unit
                }
            }
        }

        view.findViewById<View>(R.id.ll_intake_entry)?.setOnClickListener {
            PetProfileIntakeDialog.showAlways(parentFragmentManager)
        }

        view.findViewById<View>(R.id.btn_save_pet_name).setOnClickListener { savePetName() }

        bindPolicyRows(view)
        view.findViewById<View>(R.id.ll_starter_clear_row)?.setOnClickListener { confirmClearStarter() }
        view.findViewById<View>(R.id.ll_feedback_row).setOnClickListener { FeedbackDialog.show(parentFragmentManager) }
        bindAboutSection(view)
        // Runs before the first refreshRoleCards so the active-member lookup happens after the
        // store has had its default member set up.
        PetSpineStore.ensureDefaultMember()
        // These card-to-member pairs are repeated in refreshRoleCards, so adding or renaming a
        // role means editing both places.
        bindRoleCard(view, R.id.card_role_admin, "member_admin")
        bindRoleCard(view, R.id.card_role_member, "member_family")
        bindRoleCard(view, R.id.card_role_walker, "member_walker")
        bindRoleCard(view, R.id.card_role_boarder, "member_boarder")
        refreshRoleCards(view)
    }

    /**
     * A click writes the active member and then repaints all four cards from the store, so the
     * card selected before loses its highlight.
     */
    private fun bindRoleCard(view: View, id: Int, memberId: String) {
        view.findViewById<TextView>(id)?.setOnClickListener {
            PetSpineStore.setActiveMember(memberId)
            refreshRoleCards(view)
            Toast.makeText(requireContext(), R.string.profile_synced, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Highlights only the card whose member id equals activeMemberId(): with "member_walker"
     * active, the walker card gets the primary background and white text, and the other three get
     * the white card background and primary text; if no id matches, none is highlighted.
     */
    private fun refreshRoleCards(view: View) {
        val active = PetSpineStore.activeMemberId()
        listOf(
            R.id.card_role_admin to "member_admin",
            R.id.card_role_member to "member_family",
            R.id.card_role_walker to "member_walker",
            R.id.card_role_boarder to "member_boarder"
        ).forEach { (id, memberId) ->
            val v = view.findViewById<TextView>(id) ?: return@forEach
            val selected = active == memberId
            v.setBackgroundResource(
                if (selected) R.drawable.bg_primary_button else R.drawable.bg_card_white
            )
            v.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (selected) R.color.white else R.color.text_primary
                )
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on resume, and not only on view creation, picks up changes made on other
        // screens, such as a login finished in LoginActivity.
        refresh()
    }

    private fun refresh() {
        val loggedIn = UserPrefs.isLoggedIn
        // A logged-in user with a blank nickname gets the generic user-info label instead.
        accountTitle.text = if (loggedIn) {
            UserPrefs.nickname.ifBlank { getString(R.string.profile_user_info) }
        } else getString(R.string.profile_account_title)
        accountSubtitle.text = if (loggedIn) {
            UserPrefs.maskPhone(UserPrefs.userPhone)
        } else getString(R.string.profile_not_logged_in)
        accountAction.text = if (loggedIn) getString(R.string.profile_logout)
        else getString(R.string.profile_login_now)

        // setText replaces any unsaved edit in the name field each time refresh runs.
        petNameInput.setText(PetMemoStore.petName)
        val n = PetMemoStore.records.size
        // The count fills the first placeholder and continuousDays the second, so 12 records and 5
        // days are passed in that order.
        petSummary.text = getString(R.string.profile_pet_summary, n, PetMemoStore.continuousDays)

        syncCard.refresh()
        // With no current profile pid is empty; schedules and records are still queried with it,
        // while the health-check lookups below return an empty list and 0.
        val pid = PetProfileStore.currentProfile?.id.orEmpty()
        featureStat.text = PetProfileStore.getSchedules(pid).size.toString()
        featureStat2.text = PetProfileStore.getRecords(pid).size.toString()
        val healthChecks = if (pid.isBlank()) emptyList() else HealthCheckStore.getChecks(pid)
        val syncedCount = if (pid.isBlank()) 0 else HealthCheckStore.countSynced(pid)
        // These two rows are looked up through getView on each refresh instead of being cached,
        // and the safe calls skip them if absent; the care rate reads synced over total, so 3
        // synced of 5 checks shows "3/5", and no checks shows "0/0".
        getView()?.findViewById<TextView>(R.id.tv_mine_health_count)?.text = "${healthChecks.size}次"
        getView()?.findViewById<TextView>(R.id.tv_mine_care_rate)?.text =
            "$syncedCount/${healthChecks.size}"
    }

    private fun savePetName() {
        val raw = petNameInput.text?.toString().orEmpty()
        // A false return rejects the input: the toast is shown, refresh is skipped and the typed
        // text stays in the field.
        if (!PetMemoStore.savePetName(raw)) {
            Toast.makeText(requireContext(), R.string.profile_pet_name_empty, Toast.LENGTH_SHORT).show()
            return
        }
        Toast.makeText(requireContext(), R.string.profile_pet_name_saved, Toast.LENGTH_SHORT).show()
        refresh()
    }

    private fun sendContactEmail() {
        // ACTION_SENDTO with a bare mailto: URI targets email apps; resolveActivity keeps
        // startActivity from throwing ActivityNotFoundException when none can handle it.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            startActivity(intent)
        } else {
            Toast.makeText(requireContext(), R.string.about_email_unavailable, Toast.LENGTH_SHORT).show()
        }
    }

    private fun openLogin() {
        startActivity(Intent(requireContext(), LoginActivity::class.java))
    }

    // 清除演示数据：确认后清除当前宠物的 starter 数据与演示健康检查，并刷新页面。
    private fun confirmClearStarter() {
        val petId = PetProfileStore.currentProfile?.id.orEmpty()
        // With no current pet there is nothing to clear, so the done toast appears at once without
        // the confirmation sheet.
        if (petId.isBlank()) {
            Toast.makeText(requireContext(), R.string.trs_starter_clear_done, Toast.LENGTH_SHORT).show()
            return
        }
        PetSheets.confirm(
            requireContext(),
            getString(R.string.trs_starter_clear_title),
            getString(R.string.trs_starter_clear_message),
            positiveText = getString(R.string.common_confirm)
        ) {
            // Both stores are cleared for the petId captured before the sheet opened, and refresh
            // then updates the counts.
            PetStarterSeed.clearStarter(petId)
            HealthCheckStore.clearDemo(petId)
            Toast.makeText(requireContext(), R.string.trs_starter_clear_done, Toast.LENGTH_SHORT).show()
            refresh()
        }
    }

    private fun confirmLogout() {
        PetSheets.confirm(
            requireContext(),
            getString(R.string.profile_logout_confirm_title),
            getString(R.string.profile_logout_confirm_message),
            positiveText = getString(R.string.common_confirm)
        ) {
            // Clearing first lets the refresh below see the logged-out state and relabel the
            // account button.
            UserPrefs.clear()
            Toast.makeText(requireContext(), R.string.profile_logout_done, Toast.LENGTH_SHORT).show()
            refresh()
        }
    }

    private fun bindPolicyRows(view: View) {
        // The url passed here only decides whether the row is shown; the page actually opened
        // comes from the pageUrl in the click lambda.
        bindOptionalClickRow(
            view = view,
            rowId = R.id.ll_user_agreement_row,
            url = "https://api.company.example/agreement/YOUR_APP_ID/user"
        ) {
            WebViewActivity.start(
                context = requireContext(),
                pageUrl = "https://api.company.example/agreement/YOUR_APP_ID/user",
                title = getString(R.string.user_agreement_title)
            )
        }
        bindOptionalClickRow(
            view = view,
            rowId = R.id.ll_privacy_row,
            url = "https://api.company.example/agreement/YOUR_APP_ID/privacy"
        ) {
            WebViewActivity.start(
                context = requireContext(),
                pageUrl = "https://api.company.example/agreement/YOUR_APP_ID/privacy",
                title = getString(R.string.privacy_policy_title)
            )
        }
    }

    private fun bindAboutSection(view: View) {
        // Each value is trimmed, and an empty one hides its row instead of leaving a blank line.
        val companyName = "示例科技有限公司".trim()
        val icpRecord = AppConfig.ICP_NUMBER.trim()
        val supportEmail = AppConfig.CONTACT_EMAIL.trim()
        // An empty company name leaves only the app name; otherwise the company and app name fill
        // the two placeholders of profile_about_line.
        view.findViewById<TextView>(R.id.tv_profile_about).text =
            if (companyName.isEmpty()) AppConfig.APP_NAME
            else getString(R.string.profile_about_line, companyName, AppConfig.APP_NAME)
        bindQualificationRow(view.findViewById(R.id.tv_about_company), companyName)
        bindQualificationRow(view.findViewById(R.id.tv_about_icp), icpRecord)
        val emailRow = view.findViewById<View>(R.id.ll_about_email_row)
        // The row gets a click handler only when an address is present, so a hidden row never
        // launches the mail intent.
        if (supportEmail.isEmpty()) {
            emailRow.visibility = View.GONE
        } else {
            emailRow.visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_about_email).text = supportEmail
            emailRow.setOnClickListener { sendContactEmail() }
        }
    }

    /**
     * A whitespace-only url counts as blank and hides the row; what a click does comes entirely
     * from onClick.
     */
    private fun bindOptionalClickRow(view: View, rowId: Int, url: String, onClick: () -> Unit) {
        val row = view.findViewById<View>(rowId)
        if (url.trim().isEmpty()) {
            row.visibility = View.GONE
        } else {
            row.visibility = View.VISIBLE
            row.setOnClickListener { onClick() }
        }
    }

    /**
     * Visibility is set on the TextView's parent, so the label sharing that row hides with it; if
     * the parent is not a View, only the text is set. The value is not trimmed here, so callers
     * trim it first.
     */
    private fun bindQualificationRow(target: TextView, value: String) {
        val row = target.parent as? View
        if (value.isEmpty()) {
            row?.visibility = View.GONE
        } else {
            row?.visibility = View.VISIBLE
            target.text = value
        }
    }
}
