/*
 * Searches companies, and investors too, as the user types, and lists both under section headers.
 * Each keystroke clears the results and starts fresh requests whose answers fill companies and
 * people. Answers for text no longer in the box are dropped. show then rebuilds rows from both
 * lists for the single adapter, and a tap either returns the picked company to the caller or opens
 * the company page or the user's homepage.
 */
package cn.lanvavik.app.ui.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.TextView
import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqActivity
import cn.lanvavik.app.data.dto.User
import cn.lanvavik.app.data.dto.search.SearchResultType
import cn.lanvavik.app.data.service.NetworkService
import cn.lanvavik.app.data.service.api.StockApi
import cn.lanvavik.app.data.service.unwrap
import cn.lanvavik.app.ui.gotoCompanyWebViewer
import cn.lanvavik.app.ui.gotoHomepage
import cn.lanvavik.app.util.log
import cn.nekocode.kotgo.component.rx.bindLifecycle
import cn.nekocode.kotgo.component.rx.onUI
import kotlinx.android.synthetic.main.fragment_search_investor.*
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick

/**
 * Searches companies (and investors after them for TYPE_FIRST_COMPANY). Started to pick ("pick"),
 * a company row returns code 100 with "com" and "pinyin"; otherwise a row opens its page.
 */
class SearchActivity : LiveneeqActivity() {
    companion object {
        fun intent(ctx: Context, type: Int, pick: Boolean) = ctx.intentFor<SearchActivity>("type" to type, "pick" to pick)

        /**
         * pick is true exactly when a requestCode is given; with the default -1,
         * startActivityForResult expects no result, as a plain start would, and canShowAll is not
         * read.
         */
        fun start(activity: Activity, type: Int, canShowAll: Boolean = true, requestCode: Int = -1) =
                activity.startActivityForResult(intent(activity, type, requestCode != -1), requestCode)
    }

    /**
     * companies and people hold the latest answers; rows is rebuilt from them by show and is what
     * the adapter reads.
     */
    private var companies = listOf<SearchResultVO>()
    private var people = listOf<SearchResultVO>()
    private val rows = arrayListOf<SearchResultVO>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_search_investor)
        returnButton.text = intent.getStringExtra("from") ?: "返回"
        returnButton.onClick { finish() }
        cancleBtn.onClick { inputET.setText("") }
        inputET.hint = "请输入公司简称、代码或拼音"
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = Adapter()
        inputET.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            // Every edit, including clearing the box with cancleBtn, runs a new search on the
            // trimmed text.
            override fun afterTextChanged(s: Editable) = search(s.toString().trim())
        })
    }

    /**
     * Results are cleared and shown before any request, so rows from the old text vanish at once,
     * and an empty query leaves the list empty.
     */
    private fun search(q: String) {
        companies = listOf()
        people = listOf()
        show()
        if (q.isEmpty()) return
        // An answer is kept only if its query still matches the box: if "ab" is answered after the
        // user typed "abc", it is dropped, though show still runs.
        val current = { q == inputET.text.toString().trim() }
        unwrap(NetworkService.stockApi.searchCompany(q)).onUI().bindLifecycle(this).subscribe({ list ->
            if (current()) companies = list.map { SearchResultVO(it.company.name, "公司", "", it.company.code, SearchResultVO.ITEM_COMPANY, it) }
            show()
        }, { log(it) })
        // A missing "type" extra counts as TYPE_FIRST_COMPANY, so investors are searched unless
        // another type is passed.
        if (intent.getIntExtra("type", SearchResultType.TYPE_FIRST_COMPANY) != SearchResultType.TYPE_FIRST_COMPANY) return
        // Investors are asked for with the fixed second argument 1, and a blank realname falls
        // back to the nickname.
        unwrap(NetworkService.squareApi.searchInvestor(q, 1)).onUI().bindLifecycle(this).subscribe({ w ->
            if (current()) people = w.users.map { SearchResultVO(if (it.realname.isBlank()) it.nickname else it.realname, "投资人", it.avatar ?: "", it.companyName ?: "", SearchResultVO.ITEM_PEOPLE, it) }
            show()
        }, { log(it) })
    }

    /**
     * Each non-empty list gets a header row first: with 2 companies and no people, rows holds the
     * header plus 2 rows, 3 in all.
     */
    private fun show() {
        rows.clear()
        for (part in listOf(companies, people)) if (part.isNotEmpty()) {
            // The header's title is the module of the list's first item, "公司" or "投资人", and it
            // carries no data.
            rows += SearchResultVO(part[0].module, "", "", "", SearchResultVO.SECTION)
            rows += part
        }
        recyclerView.adapter.notifyDataSetChanged()
    }

    /**
     * Only company and user data act, so a tap on a header row does nothing.
     */
    private fun open(vo: SearchResultVO) {
        val d = vo.data
        if (d is StockApi.SearchCompany) {
            if (intent.getBooleanExtra("pick", false)) {
                // Result code 100 carries the company and its pinyin back to the caller that asked
                // for a pick.
                setResult(100, Intent().putExtra("com", d.company).putExtra("pinyin", d.pinyin))
                finish()
            } else gotoCompanyWebViewer(this, "搜索", d.company)
        } else if (d is User) gotoHomepage(this, "搜索", d.id, d.userFrom)
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = rows.size

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.item_search_result_company, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            val vo = rows[position]
            (holder!!.itemView as TextView).apply {
                // The subtitle, a company code or a company name, follows the title after two
                // spaces, and header rows get a grey background.
                text = if (vo.subtitle.isEmpty()) vo.title else "${vo.title}  ${vo.subtitle}"
                setBackgroundColor(if (vo.type == SearchResultVO.SECTION) 0xffeeeeee.toInt() else 0)
                onClick { open(vo) }
            }
        }
    }
}
