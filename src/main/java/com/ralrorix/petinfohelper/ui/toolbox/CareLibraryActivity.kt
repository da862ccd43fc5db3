/*
 * The care library: category filters over LocalKnowledge's articles; opening one marks it read,
 * and its detail can toggle it as a favourite.
 */
package com.ralrorix.petinfohelper.ui.toolbox

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.ralrorix.petinfohelper.R
import com.ralrorix.petinfohelper.data.LocalKnowledge
import com.ralrorix.petinfohelper.ui.common.PetUi
import com.ralrorix.petinfohelper.util.HealthCheckStore

class CareLibraryActivity : AppCompatActivity() {

    /**
     * null stands for the "全部" chip, meaning all categories.
     */
    private var categoryId: String? = null
    private lateinit var chips: LinearLayout
    private lateinit var list: LinearLayout
    private lateinit var detail: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = PetUi.page(this, getString(R.string.library_title))
        chips = LinearLayout(this)
        list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        detail = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // The views are ordered chips, then detail, then list, so an opened article appears above
        // the article list.
        page.addView(HorizontalScrollView(this).apply { addView(chips) })
        page.addView(detail)
        page.addView(list)
        render()
    }

    /**
     * Rebuilds the chips and the list from scratch and reads the read and favourite sets from the
     * store each time, so the marks always reflect the latest state. The detail pane is left as it
     * is.
     */
    private fun render() {
        chips.removeAllViews()
        // A chip tap stores its category and re-renders. Only the chip whose id equals categoryId
        // is drawn as selected.
        chips.addView(PetUi.pill(this, "全部", categoryId == null) { categoryId = null; render() })
        LocalKnowledge.categories.forEach { c ->
            chips.addView(PetUi.pill(this, c.name, c.id == categoryId) { categoryId = c.id; render() })
        }
        list.removeAllViews()
        val read = HealthCheckStore.getReadArticleIds()
        val fav = HealthCheckStore.getFavoriteArticleIds()
        LocalKnowledge.articlesOf(categoryId).forEach { a ->
            val marks = (if (a.id in fav) " ★" else "") + (if (a.id in read) " · 已读" else "")
            list.addView(PetUi.pill(this, "${a.title} · ${a.categoryName}$marks", false) { open(a.id) })
        }
    }

    /**
     * An unknown id returns before anything is marked or drawn.
     */
    private fun open(id: String) {
        val a = LocalKnowledge.articleOf(id) ?: return
        // The article is marked read before render() runs at the end, so the list already shows 已读
        // for it.
        HealthCheckStore.markArticleRead(id)
        detail.removeAllViews()
        detail.addView(PetUi.text(this, a.title, 17f, bold = true))
        detail.addView(PetUi.text(this, getString(R.string.library_reading_fmt, a.readingMinutes), 12f, secondary = true))
        detail.addView(PetUi.text(this, a.summary))
        // Body steps are numbered from 1 in their list order.
        a.body.forEachIndexed { i, step -> detail.addView(PetUi.text(this, "${i + 1}. $step")) }
        val favored = id in HealthCheckStore.getFavoriteArticleIds()
        // Tapping toggles the favourite and reopens the same article. That redraws the button's
        // label and selected style, and re-renders the list's star.
        detail.addView(PetUi.pill(this, getString(if (favored) R.string.library_unfavorite else R.string.library_favorite), favored) {
            HealthCheckStore.toggleFavoriteArticle(id)
            open(id)
        })
        render()
    }

    companion object {
        fun intent(context: Context): Intent = Intent(context, CareLibraryActivity::class.java)
    }
}
