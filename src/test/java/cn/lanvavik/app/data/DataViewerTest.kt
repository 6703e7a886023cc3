/*
 * Drives the data viewer under Robolectric. A bare host activity calls gotoDataViewer, and the
 * intent it starts is replayed into a DataViewerActivity that lists the modules. Tapping a module
 * row starts a second DataViewerActivity, and the test reads that table once the backend has
 * answered. Backend.reset runs before each test so every run sees the same seeded data.
 */
package cn.lanvavik.app.data

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import cn.lanvavik.app.EndScreens
import cn.lanvavik.app.R
import cn.lanvavik.app.backend.Backend
import cn.lanvavik.app.ui.data.viewer.DataViewerActivity
import cn.lanvavik.app.ui.gotoDataViewer
import cn.lanvavik.app.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataViewerTest {
    @get:Rule val screens = EndScreens()
    @Before fun setUp() { Backend.reset() }

    /**
     * Lays the list out and returns its first row as a ViewGroup. The table's lines are that row's
     * children, so childCount counts lines and cell indexes into them.
     */
    private fun lines(a: DataViewerActivity) = row(a.findViewById<RecyclerView>(R.id.rvDatas), 0) as ViewGroup

    /**
     * Returns the text of column j in line i, where each line is itself a ViewGroup of TextViews.
     */
    private fun cell(line: ViewGroup, i: Int, j: Int) = ((line.getChildAt(i) as ViewGroup).getChildAt(j) as TextView).text

    @Test fun `the module list opens any module's full table`() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        gotoDataViewer(host, "数据")
        val modules = Robolectric.buildActivity(DataViewerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        assertEquals(8, lines(modules).childCount)
        assertEquals("申请挂牌", cell(lines(modules), 7, 0))
        lines(modules).getChildAt(7).performClick()

        val viewer = Robolectric.buildActivity(DataViewerActivity::class.java, shadowOf(modules).nextStartedActivity).setup().get()
        assertEquals("申请挂牌", viewer.findViewById<TextView>(R.id.titleText).text)
        // The module table loads asynchronously, so the test polls until all 7 lines exist before
        // it reads any cell.
        waitFor { lines(viewer).childCount == 7 }
        assertEquals("全称", cell(lines(viewer), 0, 1))
        assertEquals("广州星河教育科技有限公司", cell(lines(viewer), 5, 1))
    }
}
