/*
 * Checks SearchActivity in its company-first and company-only modes. Each test calls
 * SearchActivity.start on the host activity. The search helper then replays the started intent
 * into a real SearchActivity, types the query and waits for the expected number of rows, with row
 * 0 always the heading. Backend.requests shows whether investors were looked up as well as
 * companies.
 */
package cn.lanvavik.app.data

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.TextView
import cn.lanvavik.app.EndScreens
import cn.lanvavik.app.R
import cn.lanvavik.app.backend.Backend
import cn.lanvavik.app.data.dto.Company
import cn.lanvavik.app.data.dto.search.SearchResultType
import cn.lanvavik.app.ui.data.web.WebViewerActivity
import cn.lanvavik.app.ui.search.SearchActivity
import cn.lanvavik.app.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @get:Rule val screens = EndScreens()
    /**
     * JUnit creates a new instance for each test, so each test gets its own lazily built host,
     * created after Backend.reset and shared by SearchActivity.start and search.
     */
    private val host by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Before fun setUp() { Backend.reset() }

    /**
     * count is the expected adapter size, heading row included. For example, "HX" gives 2, the
     * heading plus one company, while "绿源" in the investor test gives 4: the heading, one company
     * and two more rows.
     */
    private fun search(q: String, count: Int = 2): Pair<SearchActivity, RecyclerView> {
        val a = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        a.findViewById<EditText>(R.id.inputET).setText(q)
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        // Setting the text alone triggers the search, and the wait polls until the result list
        // reaches count.
        waitFor { rv.adapter.itemCount == count }
        assertEquals("公司", (row(rv, 0) as TextView).text)
        return a to rv
    }

    @Test fun `companies come first and investors are asked after, a company opens its page`() {
        SearchActivity.start(host, SearchResultType.TYPE_FIRST_COMPANY)
        val (a, rv) = search("HX")
        assertEquals("华信科技  830001", (row(rv, 1) as TextView).text)
        // In TYPE_FIRST_COMPANY mode the investor lookup is still requested after the companies
        // have been listed.
        assertTrue("GET orgs/0/members-for-twitter" in Backend.requests)
        row(rv, 1).performClick()
        val page = shadowOf(a).nextStartedActivity
        assertEquals(WebViewerActivity::class.java.name, page.component!!.className)
        assertEquals("101", page.getParcelableExtra<Company>("company")!!.id)
    }

    @Test fun `started for a result, a company comes back with its pinyin`() {
        // Started with requestCode 105 and false, a pick sets result code 100, returns the company
        // and its pinyin, and finishes, and no investor lookup is made.
        SearchActivity.start(host, SearchResultType.TYPE_ONLY_COMPANY, false, requestCode = 105)
        val (a, rv) = search("830002")
        row(rv, 1).performClick()
        assertEquals(100, shadowOf(a).resultCode)
        assertEquals("绿源农业", shadowOf(a).resultIntent.getParcelableExtra<Company>("com")!!.name)
        assertEquals("lyny", shadowOf(a).resultIntent.getStringExtra("pinyin"))
        assertTrue(a.isFinishing)
        assertFalse(Backend.requests.any { it.startsWith("GET orgs") })
    }

    @Test fun `an investor with no real name is listed by nickname and opens the homepage`() {
        // Adds a user with a null first argument, a nickname and identified = true. The search row
        // must fall back to that nickname, and tapping it must pass this id as userId.
        val id = Backend.addUser(null, nickname = "绿源投资人", identified = true)
        SearchActivity.start(host, SearchResultType.TYPE_FIRST_COMPANY)
        val (a, rv) = search("绿源", 4)
        assertEquals("绿源投资人", (row(rv, 3) as TextView).text)
        row(rv, 3).performClick()
        assertEquals(id, shadowOf(a).nextStartedActivity.getStringExtra("userId"))
    }
}
