/*
 * Fetches the data-tab home info and each module's stock list through bind, and reports them to
 * the view through three callbacks. Errors are only logged. fetchStockList picks the callback by
 * looking at the first stock. If that stock has fields, all stocks are turned into a table of
 * cells; otherwise the raw stocks are passed on.
 */
package cn.lanvavik.app.ui.main.data

import cn.lanvavik.app.common.LiveneeqPresenter
import cn.lanvavik.app.data.dto.DataHome
import cn.lanvavik.app.data.dto.Stock
import cn.lanvavik.app.data.dto.StockList
import cn.lanvavik.app.data.service.NetworkService
import cn.lanvavik.app.data.service.unwrap
import cn.lanvavik.app.util.log
import cn.nekocode.kotgo.component.presentation.Presenter

class DataPresenter(override val view: ViewInterface) : LiveneeqPresenter(view) {

    interface ViewInterface : Presenter.BaseViewInterface {
        fun onDataHomeInfoFetched(dataHome: DataHome)
        fun onTableFetched(type: StockList.TYPE, cells: ArrayList<Array<TableCellVO>>)
        fun onListFetched(type: StockList.TYPE, stocks: ArrayList<Stock>)
    }

    fun fetchDataHomeInfo() {
        bind(unwrap(NetworkService.stockApi.dataHome())).subscribe({ view.onDataHomeInfoFetched(it) }, { log(it) })
    }

    /**
     * A list whose stocks carry columns comes as a table (a header row of the column names, then
     * one row per stock); a failed fetch leaves the section empty.
     */
    fun fetchStockList(type: StockList.TYPE) {
        // A null list counts as empty, and an empty list reaches onListFetched.
        bind(unwrap(NetworkService.stockApi.stockList(type.name))).subscribe({
            val stocks = it.list ?: arrayListOf()
            // Only the first stock is checked. For example, a first stock with the fields price
            // and pe gives a header row of those two names.
            val columns = stocks.firstOrNull()?.fields
            if (columns == null) {
                view.onListFetched(type, stocks)
            } else {
                val cells = arrayListOf(columns.map { c -> TableCellVO(c.name, null) }.toTypedArray())
                // Each row's cell count follows its own stock's fields, with "-" for a null value,
                // and every cell keeps its stock for taps.
                stocks.mapTo(cells) { s -> s.fields!!.map { c -> TableCellVO(c.value ?: "-", s) }.toTypedArray() }
                view.onTableFetched(type, cells)
            }
        }, { log(it) })
    }
}
