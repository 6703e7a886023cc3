/*
 * Serves two screens: the list of sections, or the companies of one section passed as the
 * "section" extra. Both load one list, map it to display names, and hand it to the show extension.
 * show installs a fresh Rows adapter whose taps map a position back to the loaded item. A section
 * tap reopens this activity for that section, and a company tap opens its company page.
 */
package cn.lanvavik.app.ui.square.company

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView

import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqActivity
import cn.lanvavik.app.data.dto.Category
import cn.lanvavik.app.data.dto.Company
import cn.lanvavik.app.data.dto.Direction
import cn.lanvavik.app.data.service.NetworkService
import cn.lanvavik.app.data.service.unwrap
import cn.lanvavik.app.ui.gotoCompanyWebViewer
import cn.nekocode.kotgo.component.rx.bindLifecycle
import cn.nekocode.kotgo.component.rx.onUI

import kotlinx.android.synthetic.main.fragment_message_actions.*

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import rx.Observable

/**
 * Without a "section" extra: the sections, each opening this screen for its companies; with one:
 * that section's companies, each opening its company page.
 */
class SquareCompanyListActivity : LiveneeqActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_message_actions)
        // A null extra means the sections screen, and the return label and title follow from that.
        val section = intent.getParcelableExtra<Category>("section")
        returnButton.text = if (section == null) "广场" else "找公司"
        returnButton.onClick { finish() }
        titleText.text = section?.name ?: "找公司"
        rvDatas.layoutManager = LinearLayoutManager(this)

        val api = NetworkService.squareApi
        if (section == null)
            // The list of sections is fetched with an empty first argument and Direction.old, and
            // a null section name shows as "".
            unwrap(api.listCategoryBySection("", Direction.old)).map { it.sections }.show({ it.name ?: "" }) {
                startActivity(intentFor<SquareCompanyListActivity>("section" to it))
            }
        else
            unwrap(api.listCompanyBySectionId(section.id ?: "", "", 1, 100)).map { it.companies }.show({ it.name }) {
                // The company page gets a Company built from the row's id, name and code together
                // with the section being shown.
                gotoCompanyWebViewer(this, section.name ?: "", Company(it.id, it.name, it.name, it.code, section))
            }
    }

    /**
     * Results arrive on the UI thread and end with the activity; any failure only toasts "加载失败",
     * and the list stays empty.
     */
    private fun <T> Observable<List<T>>.show(name: (T) -> String, click: (T) -> Unit) {
        bindLifecycle(this@SquareCompanyListActivity).onUI().subscribe({ list ->
            rvDatas.adapter = Rows(list.map(name)) { click(list[it]) }
        }, { toast("加载失败") })
    }

    /**
     * Holds only names and a position callback, so it needs no knowledge of the item type.
     */
    class Rows(val names: List<String>, val click: (Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = names.size

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(parent!!.context.layoutInflater.inflate(R.layout.item_search_result_company, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            (holder!!.itemView as TextView).text = names[position]
            holder.itemView.onClick { click(position) }
        }
    }
}
