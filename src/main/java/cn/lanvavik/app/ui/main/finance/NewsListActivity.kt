package cn.lanvavik.app.ui.main.finance

import cn.lanvavik.app.common.LiveneeqSingleFragmentActivity

/** The news of the category in the extra "category". */
class NewsListActivity : LiveneeqSingleFragmentActivity<NewsListFragment>() {
    override val fragmentClass = NewsListFragment::class.java
}
