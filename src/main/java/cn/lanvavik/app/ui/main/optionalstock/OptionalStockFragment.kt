/*
 * Loads the watch list from OptionalStockModel into list and the OptionalStockAdapter, and the
 * edit button switches the adapter's edit mode on and off. Adding and removing go through change,
 * which posts a StarStockEvent on success. The subscription made in onViewCreated hears that event
 * and reloads, so the list is fetched again after each change instead of being edited in place.
 * Additions arrive from the search screen as an activity result.
 */
package cn.lanvavik.app.ui.main.optionalstock

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqFragment
import cn.lanvavik.app.data.dto.Category
import cn.lanvavik.app.data.dto.Company
import cn.lanvavik.app.data.dto.search.SearchResultType
import cn.lanvavik.app.data.model.OptionalStockModel
import cn.lanvavik.app.event.StarStockEvent
import cn.lanvavik.app.ui.gotoCompanyWebViewer
import cn.lanvavik.app.ui.search.SearchActivity
import cn.lanvavik.app.util.log
import cn.nekocode.kotgo.component.rx.RxBus
import cn.nekocode.kotgo.component.rx.bindLifecycle
import cn.nekocode.kotgo.component.rx.bus
import cn.nekocode.kotgo.component.rx.onUI
import kotlinx.android.synthetic.main.fragment_optional_stock.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import rx.Observable

/** The 自选 tab: the user's watch list; it reloads whenever a StarStockEvent says the list changed. */
class OptionalStockFragment : LiveneeqFragment() {
    override val layoutId = R.layout.fragment_optional_stock
    /**
     * The list is shared with the adapter, so it is cleared and refilled in place and never
     * reassigned.
     */
    val list = arrayListOf<StockVO>()
    val adapter = OptionalStockAdapter(list)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        btnEdit.onClick {
            adapter.inEdit = !adapter.inEdit
            btnEdit.text = if (adapter.inEdit) "完成" else "编辑"
            adapter.notifyDataSetChanged()
        }
        // Empty values fill the company fields that a watch-list row lacks.
        adapter.onItemClickListener = { gotoCompanyWebViewer(activity, "自选", Company(it.id, it.name, "", it.code, Category.empty())) }
        // Request code 1 is not checked on return; onActivityResult goes by the result code alone.
        adapter.onAddClickListener = { startActivityForResult(SearchActivity.intent(activity, SearchResultType.TYPE_ONLY_COMPANY, true), 1) }
        adapter.onItemDeleteBtnClickListener = { change(OptionalStockModel.remove(it.id), "删除失败") }
        // Any StarStockEvent sent on RxBus, including the ones from change, causes a reload here.
        activity.bus { subscribe(StarStockEvent::class.java) { load() } }
        load()
    }

    private fun load() {
        OptionalStockModel.list().onUI().bindLifecycle(activity).subscribe({
            list.clear()
            // A missing id, name or code becomes empty, and a missing price or change becomes "-",
            // so every row has five strings.
            it.mapTo(list) { s -> StockVO(s.company_id ?: "", s.name ?: "", s.company_code ?: "", s.price ?: "-", s.zdf ?: "-") }
            // alreadyLoaded is set on both success and failure, so after any answer the adapter
            // knows a load has finished.
            adapter.alreadyLoaded = true
            adapter.notifyDataSetChanged()
        }, {
            log(it)
            adapter.alreadyLoaded = true
            adapter.notifyDataSetChanged()
        })
    }

    /**
     * The emitted value is ignored; only success or failure matters.
     */
    private fun change(o: Observable<*>, failed: String) {
        o.onUI().bindLifecycle(activity).subscribe({ RxBus.send(StarStockEvent()) }, { activity.toast(failed) })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val com = data?.getParcelableExtra<Company>("com")
        // Only result code 100 together with a Company under the extra com adds a stock. For
        // example, a search closed with RESULT_CANCELED (0) is ignored.
        if (resultCode == 100 && com != null) change(OptionalStockModel.add(arrayOf(com.id)), "添加到自选股失败")
    }

    fun scrollToTop() = recyclerView.smoothScrollToPosition(0)
}
