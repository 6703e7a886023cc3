package cn.lanvavik.app.ui.main.data

/**
 * A row of the data tab: the index row, a section title (data is its table row), one of five
 * tables (TABLE + 0..4; data is its cells) or the bottom row.
 */
class RowVO(val type: Int, val title: String, var data: Any?) {
    companion object {
        const val INDEX = 0
        const val SECTION = 1
        const val BOTTOM = 2
        const val TABLE = 10
    }
}

/** One cell of a data table; header cells carry no stock. */
class TableCellVO(val text: String, val stock: cn.lanvavik.app.data.dto.Stock?)
