/*
 * Runs MainActivity with a logged-in user and checks the tab switching, the messages button and
 * the square's reload after a new post. Each poll finds the visible fragment through
 * fragmentManager, because the tabs swap fragments asynchronously. A second post is added to the
 * backend before the post screen's result arrives. The reloaded square showing that post first
 * therefore proves it fetched again.
 */
package cn.lanvavik.app.main

import android.app.Activity
import android.content.Intent
import android.view.View
import cn.lanvavik.app.EndScreens
import cn.lanvavik.app.R
import cn.lanvavik.app.backend.Backend
import cn.lanvavik.app.backend.SquareRoutes
import cn.lanvavik.app.loginAs
import cn.lanvavik.app.ui.main.MainActivity
import cn.lanvavik.app.ui.main.data.DataFragment
import cn.lanvavik.app.ui.main.finance.NewsListFragment
import cn.lanvavik.app.ui.main.square.SquareFragment
import cn.lanvavik.app.ui.mine.message.MessageListActivity
import cn.lanvavik.app.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainTest {
    @get:Rule val screens = EndScreens()
    /**
     * An exact 1080-pixel spec, used for both width and height in the decor view's measure call.
     */
    private val EXACT = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY)

    @Before fun setUp() { Backend.reset() }

    @Test fun `tabs switch their fragments, the messages button opens the conversations, a new post reloads the square`() {
        val me = Backend.addUser("13800000001")
        loginAs(me)
        SquareRoutes.addPost(me, "旧")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // single throws unless exactly one fragment is visible, so every poll also asserts that
        // switching hides the previous tab.
        val shown = { main.fragmentManager.fragments.single { it.isVisible } }
        waitFor { shown() is NewsListFragment }
        main.findViewById<View>(R.id.tabData).performClick()
        waitFor { shown() is DataFragment }
        assertTrue(main.findViewById<View>(R.id.tabData).isSelected)
        main.findViewById<View>(R.id.mainMessageBtn).performClick()
        assertEquals(MessageListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.findViewById<View>(R.id.tabSquare).performClick()
        // Waits until the square tab is shown and its list has loaded. The earlier post "旧" makes
        // sure the list is not empty.
        waitFor { (shown() as? SquareFragment)?.adapter?.list?.isNotEmpty() == true }
        val square = shown() as SquareFragment
        SquareRoutes.addPost(me, "新")
        main.window.decorView.apply { measure(EXACT, EXACT); layout(0, 0, 1080, 1920) }  // the refresh header needs its height
        // Simulates the post screen returning RESULT_OK for REQUEST_POST_TWITTER, after which the
        // fragment must fetch again and put "新" first.
        shadowOf(main).callOnActivityResult(SquareFragment.REQUEST_POST_TWITTER, Activity.RESULT_OK, Intent().putExtra("id", "1"))
        waitFor { square.adapter.list.first().content == "新" }
    }
}
