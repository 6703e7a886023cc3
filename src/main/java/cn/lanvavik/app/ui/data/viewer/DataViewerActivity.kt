/*
 * Shows a single table row in a list. With no type, it fills that row locally with one cell per
 * module name. With a type, it asks DataPresenter for the module's stock list, and the presenter
 * calls back into onTableFetched or onListFetched. Both callbacks replace the row's data and
 * refresh position 0. A tap on a cell either reopens this screen for the tapped module or opens
 * the tapped stock's company page.
 */
package cn.lanvavik.app.ui.data.viewer

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqActivity
import cn.lanvavik.app.data.dto.Category
import cn.lanvavik.app.data.dto.Company
import cn.lanvavik.app.data.dto.DataHome
import cn.lanvavik.app.data.dto.Stock
import cn.lanvavik.app.data.dto.StockList
import cn.lanvavik.app.data.dto.StockList.TYPE
import cn.lanvavik.app.ui.gotoCompanyWebViewer
import cn.lanvavik.app.ui.gotoDataViewer
import cn.lanvavik.app.ui.main.data.DataAdapter
import cn.lanvavik.app.ui.main.data.DataPresenter
import cn.lanvavik.app.ui.main.data.RowVO
import cn.lanvavik.app.ui.main.data.TableCellVO
import kotlinx.android.synthetic.main.fragment_message_actions.*
import org.jetbrains.anko.onClick

/** One data module's full table ("type"), or without a type the list of all modules. */
class DataViewerActivity : LiveneeqActivity(), DataPresenter.ViewInterface {
    /**
     * The insertion order of this map is the order of the all-modules list. Titles must stay
     * unique, because a tap maps a cell's text back to its type.
     */
    private val names = mapOf(TYPE.neeq_list to "新三板一览", TYPE.financial_ranking to "财务数据排行",
            TYPE.make_market_notify to "新三板做市", TYPE.neeq_putup to "新三板挂牌", TYPE.neeq_bonuses to "新三板分红",
            TYPE.neeq_seo to "新三板增发", TYPE.regional_plates to "区域板块", TYPE.apply_plates to "申请挂牌")
    private val table = RowVO(RowVO.TABLE, "", null)
    private val adapter = DataAdapter(arrayListOf(table))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_message_actions)
        returnButton.text = intent.getStringExtra("from") ?: "返回"
        returnButton.onClick { finish() }
        rvDatas.layoutManager = LinearLayoutManager(this)
        rvDatas.adapter = adapter
        // TYPE.valueOf throws for a type extra that names no constant.
        val type = intent.getStringExtra("type")?.let { TYPE.valueOf(it) }
        titleText.text = names[type] ?: "全部数据"
        if (type == null) {
            table.data = names.values.map { arrayOf(TableCellVO(it, null)) }
            // first throws when no title matches. In this mode every cell holds a title, so every
            // tap finds its type.
            adapter.setOnTableItemClickListener { cell -> gotoDataViewer(this, "全部数据", names.entries.first { it.value == cell.text }.key) }
        } else {
            DataPresenter(this).fetchStockList(type)
            adapter.setOnTableItemClickListener {
                // Header cells carry no stock, so tapping them does nothing. A stock without a
                // company_id is also ignored.
                val s = it.stock
                if (s?.company_id != null) gotoCompanyWebViewer(this, titleText.text.toString(), Company(s.company_id, s.name ?: "", "", s.company_code ?: "", Category.empty()))
            }
        }
    }

    /**
     * Only the data tab's index row uses this, so the viewer leaves it empty.
     */
    override fun onDataHomeInfoFetched(dataHome: DataHome) {}

    override fun onTableFetched(type: StockList.TYPE, cells: ArrayList<Array<TableCellVO>>) = show(cells)

    override fun onListFetched(type: StockList.TYPE, stocks: ArrayList<Stock>) = show(stocks)

    /**
     * The adapter's list holds only this row, so position 0 is always the table.
     */
    private fun show(data: Any) {
        table.data = data
        adapter.notifyItemChanged(0)
    }
}
