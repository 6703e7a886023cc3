/*
 * Exercises the watch-list fragment from first load to opening a stock. It also defines row and
 * host, which the other tests in this package share. The test starts with the list in its loading
 * state. It then adds a stock through a search result and reloads the list when a StarStockEvent
 * goes out on RxBus. Last, it deletes a stock in edit mode and taps a row to open the stock page,
 * checking the backend's recorded requests along the way.
 */
package cn.lanvavik.app.data

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cn.lanvavik.app.EndScreens
import cn.lanvavik.app.R
import cn.lanvavik.app.backend.Backend
import cn.lanvavik.app.data.dto.Category
import cn.lanvavik.app.data.dto.Company
import cn.lanvavik.app.data.model.OptionalStockModel
import cn.lanvavik.app.event.StarStockEvent
import cn.lanvavik.app.loginAs
import cn.lanvavik.app.ui.data.web.WebViewerActivity
import cn.lanvavik.app.ui.main.optionalstock.OptionalStockFragment
import cn.lanvavik.app.ui.search.SearchActivity
import cn.lanvavik.app.waitFor
import cn.nekocode.kotgo.component.rx.RxBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Lays the list out; returns its row i. */
internal fun row(rv: RecyclerView, i: Int): View {
    // Without an exact measure and layout pass, RecyclerView creates no view holders, so
    // findViewHolderForAdapterPosition returns null and the !! throws. A row that falls outside
    // the 1920-pixel height fails the same way.
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 1080, 1920)
    return rv.findViewHolderForAdapterPosition(i)!!.itemView
}

/** Shows f in an activity, as MainActivity shows a tab. */
internal fun host(f: Fragment): Activity = Robolectric.buildActivity(Activity::class.java).setup().get().also {
    it.fragmentManager.beginTransaction().add(android.R.id.content, f).commit()
    // Runs the commit at once, so fragment.view exists as soon as host returns.
    it.fragmentManager.executePendingTransactions()
}

@RunWith(RobolectricTestRunner::class)
class OptionalStockTest {
    @get:Rule val screens = EndScreens()
    @Before fun setUp() { Backend.reset() }

    @Test fun `the watch list loads, adds, reloads on a star, deletes and opens a stock`() {
        loginAs(Backend.addUser("13800000001"))
        val fragment = OptionalStockFragment()
        val main = host(fragment)
        val rv = fragment.view.findViewById<RecyclerView>(R.id.recyclerView)
        // Before loading finishes, row 0 holds the progress wheel. After alreadyLoaded turns true,
        // the same position shows the textView38 view instead.
        assertEquals(View.VISIBLE, row(rv, 0).findViewById<View>(R.id.progress_wheel).visibility)
        waitFor { fragment.adapter.alreadyLoaded }
        assertEquals(View.VISIBLE, row(rv, 0).findViewById<View>(R.id.textView38).visibility)

        // Row 1 starts SearchActivity for a result. The test answers with code 100 and a Company
        // plus a pinyin extra, the same extras SearchTest sees SearchActivity return.
        row(rv, 1).performClick()
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(SearchActivity::class.java.name, pick.intent.component!!.className)
        shadowOf(main).receiveResult(pick.intent, 100, Intent().putExtra("com", Company("101", "华信科技", "", "830001", Category.empty())).putExtra("pinyin", "hxkj"))
        waitFor { fragment.list.size == 1 }
        // The first stock's price color is checked against one fixed ARGB value. The stock added
        // next expects a different one.
        assertEquals(0xffd64b30.toInt(), row(rv, 0).findViewById<TextView>(R.id.price).currentTextColor)

        // Adding through the model bypasses the fragment, so the list grows to 2 only after the
        // StarStockEvent makes it reload.
        OptionalStockModel.add(arrayOf("102")).toBlocking().first()
        RxBus.send(StarStockEvent())
        waitFor { fragment.list.size == 2 }
        assertEquals(0xff558d60.toInt(), row(rv, 1).findViewById<TextView>(R.id.price).currentTextColor)

        val edit = fragment.view.findViewById<TextView>(R.id.btnEdit)
        edit.performClick()
        assertEquals("完成", edit.text)
        // In edit mode the button text changes, and row 0's btnInEdit deletes stock 101, which
        // must send DELETE optional-stocks/101.
        row(rv, 0).findViewById<View>(R.id.btnInEdit).performClick()
        waitFor { fragment.list.map { it.id } == listOf("102") }
        assertTrue("DELETE optional-stocks/101" in Backend.requests)

        // With edit mode left again, a row tap opens WebViewerActivity for the remaining stock,
        // 102.
        edit.performClick()
        row(rv, 0).performClick()
        val page = shadowOf(main).nextStartedActivity
        assertEquals(WebViewerActivity::class.java.name, page.component!!.className)
        assertEquals("102", page.getParcelableExtra<Company>("company")!!.id)
    }
}
