/*
 * Creates one fragment per tab on first use and swaps tabs in a fragment transaction, showing the
 * chosen one and hiding the rest. It also marks the matching tab view as selected. classes,
 * fragments and tabs are parallel by index, so index i means the same tab in all three. Results
 * from the square tab's post screen arrive at this activity and are passed on to the square
 * fragment.
 */
package cn.lanvavik.app.ui.main

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqActivity
import cn.lanvavik.app.data.model.UserModel
import cn.lanvavik.app.ui.gotoHomepage
import cn.lanvavik.app.ui.main.data.DataFragment
import cn.lanvavik.app.ui.main.finance.NewsListFragment
import cn.lanvavik.app.ui.main.optionalstock.OptionalStockFragment
import cn.lanvavik.app.ui.main.square.SquareFragment
import cn.lanvavik.app.ui.mine.message.MessageListActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.onClick

/**
 * The main screen: four tabs (财经, 自选, 数据, 广场), the messages button and 我的 (the user's own
 * homepage). Tapping the tab already shown scrolls it back to the top.
 */
class MainActivity : LiveneeqActivity() {
    private val classes = listOf(NewsListFragment::class.java, OptionalStockFragment::class.java, DataFragment::class.java, SquareFragment::class.java)
    /**
     * Each slot is null until its tab is first shown; showTab fills it.
     */
    private val fragments = arrayOfNulls<Fragment>(classes.size)
    /**
     * The list is lazy because the synthetic views exist only after setContentView.
     */
    private val tabs by lazy { listOf<View>(tabFinance, tabOptional, tabData, tabSquare) }
    /**
     * -1 means no tab is shown yet, so the first showTab(0) never takes the scroll-to-top path.
     */
    var currentIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        tabs.forEachIndexed { i, tab -> tab.onClick { showTab(i) } }
        mainMessageBtn.onClick { startActivity(MessageListActivity.createIntent(this)) }
        mainMineBtn.onClick { UserModel.user?.let { gotoHomepage(this, "首页", it.id, it.userFrom) } }
        showTab(0)
    }

    private fun showTab(index: Int) {
        if (index == currentIndex) {
            // Each fragment type has its own scrollToTop, so the current tab's fragment is matched
            // by type.
            when (val f = fragments[index]) {
                is NewsListFragment -> f.scrollToTop()
                is OptionalStockFragment -> f.scrollToTop()
                is DataFragment -> f.scrollToTop()
                is SquareFragment -> f.scrollToTop()
            }
            return
        }
        val ft = fragmentManager.beginTransaction()
        // The tag "tab$index" identifies the tab's fragment to checkAndAddFragment, and the
        // returned fragment is stored back in the tab's slot.
        fragments[index] = checkAndAddFragment(ft, R.id.main_container, "tab$index", classes[index], null)
        // Every created fragment except the chosen one is hidden rather than removed, so the other
        // tabs keep their views and state.
        fragments.forEachIndexed { i, f -> if (f != null) if (i == index) ft.show(f) else ft.hide(f) }
        ft.commit()
        currentIndex = index
        tabs.forEachIndexed { i, tab -> tab.isSelected = i == index }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Slot 3 is the square tab, by the order of classes. If that tab was never opened, the
        // result is dropped.
        if (requestCode == SquareFragment.REQUEST_POST_TWITTER && resultCode == Activity.RESULT_OK && data != null) {
            (fragments[3] as? SquareFragment)?.onActivityResult(data)
        }
    }
}
