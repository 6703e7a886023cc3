/*
 * Builds the data tab as a RecyclerView list of fixed rows: an index row, five section rows that
 * each hold a table row keyed by stock list type, and a bottom row. onCreate asks the presenter
 * for the home info and every list. The presenter answers through onDataHomeInfoFetched,
 * onTableFetched or onListFetched, which store the result on the matching RowVO and refresh its
 * adapter position. The map and the section rows share the same table RowVO instances, so writing
 * a map value changes what the adapter shows. Section listeners map a clicked row back to its list
 * type by identity, either to fetch that list or to open the full viewer.
 */
package cn.lanvavik.app.ui.main.data

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.MotionEvent
import android.view.View

import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqFragment
import cn.lanvavik.app.data.dto.Category
import cn.lanvavik.app.data.dto.Company
import cn.lanvavik.app.data.dto.DataHome
import cn.lanvavik.app.data.dto.Stock
import cn.lanvavik.app.data.dto.StockList
import cn.lanvavik.app.data.dto.search.SearchResultType
import cn.lanvavik.app.ui.gotoCompanyWebViewer
import cn.lanvavik.app.ui.gotoDataModuleCustom
import cn.lanvavik.app.ui.gotoDataViewer
import cn.lanvavik.app.ui.gotoStockSelector
import cn.lanvavik.app.ui.gotoWebViewer
import cn.lanvavik.app.ui.search.SearchActivity

import kotlinx.android.synthetic.main.fragment_data.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.onClick
import org.jetbrains.anko.onTouch

class DataFragment : LiveneeqFragment(), DataPresenter.ViewInterface {
    override val layoutId = R.layout.fragment_data
    val dataIndex = RowVO(RowVO.INDEX, "三板指数", null)
    /**
     * Each list type gets its own table row, with view type TABLE plus 0 to 4; its data stays null
     * until a fetch result arrives.
     */
    val typeAndTableDataVOMap = hashMapOf(
            Pair(StockList.TYPE.neeq_list, RowVO(RowVO.TABLE + 0, "", null)),
            Pair(StockList.TYPE.financial_ranking, RowVO(RowVO.TABLE + 1, "", null)),
            Pair(StockList.TYPE.make_market_notify, RowVO(RowVO.TABLE + 2, "", null)),
            Pair(StockList.TYPE.neeq_putup, RowVO(RowVO.TABLE + 3, "", null)),
            Pair(StockList.TYPE.neeq_bonuses, RowVO(RowVO.TABLE + 4, "", null))
    )
    /**
     * The order fixes adapter positions: index at 0, the five sections at 1 to 5, bottom at 6. The
     * table rows are not added here; each one is carried as its section's data.
     */
    val allVOList = arrayListOf<RowVO>().apply {
        add(dataIndex)
        add(RowVO(RowVO.SECTION, "新三板一览", typeAndTableDataVOMap[StockList.TYPE.neeq_list]))
        add(RowVO(RowVO.SECTION, "财务数据排行", typeAndTableDataVOMap[StockList.TYPE.financial_ranking]))
        add(RowVO(RowVO.SECTION, "新三板做市", typeAndTableDataVOMap[StockList.TYPE.make_market_notify]))
        add(RowVO(RowVO.SECTION, "新三板挂牌", typeAndTableDataVOMap[StockList.TYPE.neeq_putup]))
        add(RowVO(RowVO.SECTION, "新三板分红", typeAndTableDataVOMap[StockList.TYPE.neeq_bonuses]))
        add(RowVO(RowVO.BOTTOM, "", null))
    }
    var adapter = DataAdapter(allVOList)
    val presenter = DataPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Requests start before onViewCreated attaches the adapter, but the adapter already exists
        // as a property, so an early index result can still be stored and notified.
        presenter.fetchDataHomeInfo()
        presenter.fetchStockList(StockList.TYPE.neeq_list)
        presenter.fetchStockList(StockList.TYPE.financial_ranking)
        presenter.fetchStockList(StockList.TYPE.make_market_notify)
        presenter.fetchStockList(StockList.TYPE.neeq_putup)
        presenter.fetchStockList(StockList.TYPE.neeq_bonuses)
    }

    override fun onDataHomeInfoFetched(dataHome: DataHome) {
        dataIndex.data = dataHome
        // The index row is the first entry of allVOList, hence position 0.
        adapter.notifyItemChanged(0)
    }

    override fun onTableFetched(type: StockList.TYPE, cells: ArrayList<Array<TableCellVO>>) {
        val row = typeAndTableDataVOMap[type]!!
        row.data = cells
        // p is -1 when the table row is not an entry of allVOList, and then the data is stored but
        // no refresh is posted.
        val p = allVOList.indexOf(row)
        if (p != -1) {
            recyclerView
                    .postDelayed({
                        adapter.notifyItemChanged(p)
                    }, 500)
        }
    }

    override fun onListFetched(type: StockList.TYPE, stocks: ArrayList<Stock>) {
        val row = typeAndTableDataVOMap[type]!!
        row.data = stocks
        val p = allVOList.indexOf(row)
        if (p != -1) {
            recyclerView
                    .postDelayed({
                        adapter.notifyItemChanged(p)
                    }, 500)
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        // The search icon is scaled to 14dp square and drawn over the first of the two leading
        // spaces, range 0 to 1, so one space remains between the icon and the text.
        ContextCompat.getDrawable(activity, R.drawable.ic_data_search_small).apply {
            setBounds(0, 0, activity.dip(14), activity.dip(14))
        }.let {
            SpannableString("  请输入公司简称或代码").apply {
                setSpan(ImageSpan(it, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }.let {
            searchView.hint = it
        }
        // ACTION_DOWN opens SearchActivity and returns true, consuming the touch; every other
        // action returns false.
        searchView.onTouch { _, motionEvent ->
            var ret = false
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    SearchActivity.start(activity, SearchResultType.TYPE_FIRST_COMPANY)
                    ret = true
                }
            }
            ret
        }
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        adapter.setOnCustomItemClick {
            gotoDataModuleCustom(activity, "数据")
        }
        adapter.setOnSBCZ_Click {
            gotoWebViewer(activity, "数据", "CZ")
        }
        adapter.setOnSBZS_Click {
            gotoWebViewer(activity, "数据", "ZS")
        }

        btnSelectStock.onClick {
            gotoStockSelector(activity, "数据")
        }
        btnDataViewer.onClick {
            gotoDataViewer(activity, "数据")
        }

        // A list is fetched only when the section's table row still has null data. The type is
        // found by reference equality against the map values, and if nothing matches, no fetch is
        // made.
        adapter.setOnSectionOpenedListener {
            val r = it.data as RowVO
            var key: StockList.TYPE? = null
            if (r.data == null) {
                for (it in typeAndTableDataVOMap.entries) {
                    if (it.value === r) {
                        key = it.key
                        break
                    }
                }
                if (key != null) {
                    presenter.fetchStockList(key)
                }
            }
        }
        adapter.setOnSectionTextClickListener {
            val r = it.data as RowVO
            var key: StockList.TYPE? = null
            // The viewer opens only after data has loaded; key!! throws if the row is not one of
            // the map's values.
            if (r.data != null) {
                for (it in typeAndTableDataVOMap.entries) {
                    if (it.value === r) {
                        key = it.key
                        break
                    }
                }
                gotoDataViewer(activity, "数据", key!!)
            }
        }
        adapter.setOnTableItemClickListener {
            val stock = it.stock
            // A company page opens only when company_id is set; a missing name or code is passed
            // as an empty string.
            if (stock?.company_id != null) {
                gotoCompanyWebViewer(activity, "数据", Company(stock.company_id, stock.name ?: "", "", stock.company_code
                        ?: "", Category.empty()))
            }
        }
    }

    fun scrollToTop(){
        recyclerView.smoothScrollToPosition(0)
    }

}
