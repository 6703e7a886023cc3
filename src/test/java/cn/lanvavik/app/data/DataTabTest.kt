/*
 * Robolectric tests of the data tab fragment hosted on a screen. They check the index and table
 * rows, expanding and collapsing a section, and the viewer and search screens each control starts.
 * They also check that a section whose table request failed asks again when opened. text reads
 * child i of a row as text, and next takes the next started intent after checking its target
 * class.
 */
package cn.lanvavik.app.data

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.lanvavik.app.EndScreens
import cn.lanvavik.app.R
import cn.lanvavik.app.backend.Backend
import cn.lanvavik.app.backend.StockRoutes
import cn.lanvavik.app.data.dto.Company
import cn.lanvavik.app.data.dto.StockList.TYPE
import cn.lanvavik.app.data.dto.search.SearchResultType
import cn.lanvavik.app.ui.data.viewer.DataViewerActivity
import cn.lanvavik.app.ui.data.web.WebViewerActivity
import cn.lanvavik.app.ui.main.data.DataFragment
import cn.lanvavik.app.ui.search.SearchActivity
import cn.lanvavik.app.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DataTabTest {
    @get:Rule val screens = EndScreens()
    @Before fun setUp() { Backend.reset() }

    /**
     * The view must be a group whose child i is a TextView, or the casts throw.
     */
    private fun text(v: View, i: Int) = ((v as ViewGroup).getChildAt(i) as TextView).text.toString()

    /**
     * next takes rather than peeks, so each check consumes one started intent, in order.
     */
    private fun next(a: Activity, cls: Class<*>) = shadowOf(a).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }

    @Test fun `the data tab shows the indexes, sections, tables and opens the viewers`() {
        val fragment = DataFragment()
        val main = host(fragment)
        val rv = fragment.view.findViewById<RecyclerView>(R.id.recyclerView)
        // The index and the neeq_list table both load asynchronously.
        waitFor { fragment.dataIndex.data != null && fragment.typeAndTableDataVOMap[TYPE.neeq_list]!!.data != null }
        // The index cell stacks name, value, and change with percentage on three lines.
        assertEquals("三板成指\n1105.36\n+3.21  +0.29%", text(row(rv, 0), 0))
        (row(rv, 0) as ViewGroup).getChildAt(1).performClick()
        // The index row's second child opens the web viewer with the url the Backend gave for the
        // index.
        assertEquals("ZS", next(main, WebViewerActivity::class.java).getStringExtra("url"))

        // Row 1 is a section header, and clicking it expands its table into row 2. Child 0 of that
        // table is the header line and child 1 the first company.
        row(rv, 1).performClick()
        val table = row(rv, 2)
        assertEquals("名称", text((table as ViewGroup).getChildAt(0), 0))
        table.getChildAt(1).performClick()
        assertEquals("101", next(main, WebViewerActivity::class.java).getParcelableExtra<Company>("company")!!.id)
        (row(rv, 1) as ViewGroup).getChildAt(0).performClick()
        assertEquals("neeq_list", next(main, DataViewerActivity::class.java).getStringExtra("type"))
        // Clicking the header again collapses the table, leaving 7 rows.
        row(rv, 1).performClick()
        assertEquals(7, rv.adapter.itemCount)

        // The last row opens the viewer without a type.
        row(rv, 6).performClick()
        assertNull(next(main, DataViewerActivity::class.java).getStringExtra("type"))
        fragment.view.findViewById<View>(R.id.btnDataViewer).performClick()
        assertNull(next(main, DataViewerActivity::class.java).getStringExtra("type"))
        fragment.view.findViewById<View>(R.id.btnSelectStock).performClick()
        assertEquals(SearchResultType.TYPE_ONLY_COMPANY, next(main, SearchActivity::class.java).getIntExtra("type", -1))
        // The search box reacts to a touch down, not a click.
        fragment.view.findViewById<View>(R.id.searchView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        assertEquals(SearchResultType.TYPE_FIRST_COMPANY, next(main, SearchActivity::class.java).getIntExtra("type", -1))
    }

    @Test fun `opening a section whose table failed asks again`() {
        // The bonuses table fails in the first round of stock requests.
        StockRoutes.failing += "neeq_bonuses"
        val fragment = DataFragment()
        host(fragment)
        val rv = fragment.view.findViewById<RecyclerView>(R.id.recyclerView)
        // Five table requests go out at startup.
        waitFor { Backend.requests.count { it == "GET data/stocks" } == 5 }
        row(rv, 5).performClick()
        // Row 6 shows the empty text at once, while opening the section sends its request again.
        assertEquals("暂无数据", text(row(rv, 6), 0))
        waitFor { fragment.typeAndTableDataVOMap[TYPE.neeq_bonuses]!!.data != null }
        // Gives the list time to rebind after the data arrives.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals("华信科技", text((row(rv, 6) as ViewGroup).getChildAt(1), 0))
        // Exactly one extra request: the retry.
        assertEquals(6, Backend.requests.count { it == "GET data/stocks" })
    }
}
