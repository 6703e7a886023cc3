/*
 * Runs the investor search screen. Each edit to inputET schedules a check 800 ms later that asks
 * the presenter for page 1, and the callback given to LoadingMore requests the current page
 * counter. Replies arrive at onUpdate, which replaces the shared list, onLoadmore, which appends
 * to it, or onFail. Each reply also updates the page counter, the footer state and the progress
 * and empty views. In share mode a tapped user is sent back to the activity as a result; otherwise
 * that user's homepage opens.
 */
package cn.lanvavik.app.ui.square.investor.search

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqFragment
import cn.lanvavik.app.data.dto.User
import cn.lanvavik.app.ui.gotoHomepage
import cn.lanvavik.app.util.LoadingMore

import kotlinx.android.synthetic.main.fragment_search_investor.*

import org.jetbrains.anko.onClick

class SearchInvestorFragment : LiveneeqFragment(), SearchInvestorPresenter.ViewInterface {

    override val layoutId = R.layout.fragment_search_investor

    val list = arrayListOf<User>()

    val presenter = SearchInvestorPresenter(this)

    var adapter: SearchInvestorAdapter? = null

    lateinit var loadingMore: LoadingMore

    /**是否是创建分享*/
    var isForShare = false

    /**
     * Next page for load-more to request. onUpdate resets it to 2 and each onLoadmore adds one, so
     * after page 1 and one extra page it is 3.
     */
    var page = 1

    val title = "搜索"

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments or a missing key both leave the screen in normal search mode.
        isForShare = arguments?.getBoolean("forShare", false) ?: false

        setUpView()
        setUpEvent()
    }

    private fun setUpView() {
        if (!isForShare) {
            returnButton.text = "找投资人"
        } else {
            returnButton.text = "取消"
            inputET.hint = "请输入关键字"
        }

        adapter = SearchInvestorAdapter(list)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this.activity)
    }

    private fun setUpEvent() {

        returnButton.onClick { this@SearchInvestorFragment.activity.finish() }

        inputET.addTextChangedListener(object : TextWatcher {

            var isChanging = false

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                isChanging = true
            }

            override fun afterTextChanged(s: Editable) {
                isChanging = false
                // Each edit posts its own check. The check reads s when it runs, so it searches
                // the text as it stands at that moment.
                inputET.postDelayed({
                    if (!isChanging) {
                        val content = s.toString().trim()

                        // Text that is empty or only whitespace clears the results instead of
                        // searching.
                        if (content.isNotEmpty()) {
                            loadData(content, 1)
                        } else {
                            list.clear()
                            adapter?.notifyDataSetChanged()
                        }
                    }
                }, 800)
            }
        })

        loadingMore = LoadingMore(recyclerView, {
            loadData(inputET.text.trim().toString(), page)
        })

        // In share mode the activity is cast to SearchInvestorActivity, so only that activity can
        // host this fragment then. id and userFrom go back as extras.
        adapter?.onItemClick = {
            if (isForShare) {
                val intent = Intent()
                intent.putExtra("id", it.id)
                intent.putExtra("userFrom", it.userFrom)
                (activity as SearchInvestorActivity).finishWithResult(intent)
            } else {
                gotoHomepage(activity, title, it.id, it.userFrom)
            }
        }

        cancleBtn.onClick { inputET.setText("") }
    }


    /** 刷新 load more 事件*/
    fun loadData(name: String, page: Int) {
        // Only a fresh search hides the list and the empty view behind the progress indicator. A
        // next-page request keeps the current rows visible.
        if (page == 1) {
            progress.visibility = View.VISIBLE
            nullView.visibility = View.GONE
            recyclerView.visibility = View.GONE
        }
        presenter.searchInvestor(name, page, isForShare)
    }

    override fun showTips(msg: String) {
    }

    override fun onUpdate(result: List<User>) {
        page = 2
        list.clear()
        list.addAll(result)
        adapter?.notifyDataSetChanged()
        progress.visibility = View.GONE
        // A first page of fewer than 20 users ends paging. Exactly 20 keeps the load-more footer.
        if (list.size < 20) {
            loadingMore.setHasMore(false)
            loadingMore.setLoading(false)
        } else {
            loadingMore.setHasMore(true)
            loadingMore.setLoading(false)
        }

        // loadData hid the list, so it is shown again here only when there are rows.
        if (list.size == 0) {
            nullView.visibility = View.VISIBLE
        } else {
            nullView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
    }

    override fun onLoadmore(result: List<User>) {
        page += 1
        list.addAll(result)
        adapter?.notifyDataSetChanged()
        progress.visibility = View.GONE
        // Only the newly loaded page decides whether more exist, not the total list size.
        if (result.size < 20) {
            loadingMore.setHasMore(false)
        } else {
            loadingMore.setHasMore(true)
        }
        loadingMore.setLoading(false)
        adapter?.notifyDataSetChanged()
    }

    override fun onFail() {
        progress.visibility = View.GONE
        // A failure stops further paging but keeps the rows already loaded. The empty view appears
        // only when nothing has been loaded.
        loadingMore.setHasMore(false)
        loadingMore.setLoading(false)
        adapter?.notifyDataSetChanged()
        if (list.size == 0) {
            nullView.visibility = View.VISIBLE
        } else {
            nullView.visibility = View.GONE
        }
    }
}
