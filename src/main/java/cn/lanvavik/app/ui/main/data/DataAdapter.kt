/*
 * Builds every row view in code, choosing the layout from the row's type. Index and section rows
 * get two cells, the bottom row gets a blue text, and every other type gets a vertical
 * LinearLayout treated as a table. Binding reads row.data according to the same type. Owners
 * supply behaviour through the setters, which replace no-op lambdas. Sections expand in place by
 * inserting their own table RowVO into rows. rows is the list the owner passed in, so its contents
 * change under the owner.
 */
package cn.lanvavik.app.ui.main.data

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import cn.lanvavik.app.R
import cn.lanvavik.app.data.dto.DataHome
import cn.lanvavik.app.data.dto.Stock
import org.jetbrains.anko.onClick

/**
 * The rows of the data tab. Opening a section puts its table row (the section's data) into rows
 * right after it; closing takes it out again.
 */
class DataAdapter(val rows: ArrayList<RowVO>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * All handlers start as no-ops, so a tap before the matching setter is called does nothing.
     */
    private var onCustom = {}
    private var onCZ = {}
    private var onZS = {}
    private var onOpened: (RowVO) -> Unit = {}
    private var onSectionText: (RowVO) -> Unit = {}
    private var onTableItem: (TableCellVO) -> Unit = {}

    fun setOnCustomItemClick(l: () -> Unit) { onCustom = l }
    fun setOnSBCZ_Click(l: () -> Unit) { onCZ = l }
    fun setOnSBZS_Click(l: () -> Unit) { onZS = l }
    fun setOnSectionOpenedListener(l: (RowVO) -> Unit) { onOpened = l }
    fun setOnSectionTextClickListener(l: (RowVO) -> Unit) { onSectionText = l }
    fun setOnTableItemClickListener(l: (TableCellVO) -> Unit) { onTableItem = l }

    override fun getItemCount() = rows.size

    /**
     * Any type other than INDEX, SECTION or BOTTOM, such as TABLE + 2, falls to the table layout.
     */
    override fun getItemViewType(position: Int) = rows[position].type

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val ctx = parent!!.context
        val v = when (viewType) {
            RowVO.INDEX, RowVO.SECTION -> line(ctx, text(ctx), text(ctx))
            RowVO.BOTTOM -> text(ctx, "自定义数据模块").apply { setTextColor(ctx.resources.getColor(R.color.blue)) }
            else -> LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        }
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        v.layoutParams = RecyclerView.LayoutParams(-1, -2)
        return object : RecyclerView.ViewHolder(v) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val row = rows[position]
        val v = holder!!.itemView
        when (row.type) {
            RowVO.INDEX -> {
                val home = row.data as? DataHome
                // Child 0 shows the component index and child 1 the market-making index, each
                // paired with its tap handler. A missing DataHome or a missing index shows "--".
                listOf(home?.component to onCZ, home?.marketMaking to onZS).forEachIndexed { i, (index, click) ->
                    ((v as ViewGroup).getChildAt(i) as TextView).apply {
                        text = index?.run { "$name\n$price\n$zde  $zdf" } ?: "--"
                        setTextColor(color(index?.zdf ?: ""))
                        onClick { click() }
                    }
                }
            }
            RowVO.SECTION -> {
                val table = row.data as RowVO
                val title = (v as ViewGroup).getChildAt(0) as TextView
                title.text = row.title
                title.onClick { onSectionText(row) }
                (v.getChildAt(1) as TextView).text = if (rows.getOrNull(position + 1) === table) "收起" else "展开"
                v.onClick {
                    // The position is looked up at tap time, because inserts and removals above
                    // this row shift the position it was bound at.
                    val p = rows.indexOf(row)
                    if (rows.getOrNull(p + 1) === table) {
                        rows.removeAt(p + 1)
                        notifyItemRemoved(p + 1)
                    } else {
                        rows.add(p + 1, table)
                        notifyItemInserted(p + 1)
                        // onOpened fires only on opening, after the table row is in place, so the
                        // owner can fill that row's data.
                        onOpened(row)
                    }
                    // Rebinding the section switches its label between 展开 and 收起.
                    notifyItemChanged(p)
                }
            }
            RowVO.BOTTOM -> v.onClick { onCustom() }
            else -> (v as LinearLayout).apply {
                // Child views are rebuilt on every bind, because a recycled table view may have
                // shown another table.
                removeAllViews()
                @Suppress("UNCHECKED_CAST")
                val lines = (row.data as? List<*>)?.map {
                    // A Stock becomes four cells: name, code, price and change, with "-" for any
                    // null. For example, a stock with no price gives name, code, -, change.
                    if (it is Stock) listOf(it.name, it.company_code, it.price, it.zdf).map { t -> TableCellVO(t ?: "-", it) }.toTypedArray()
                    else it as Array<TableCellVO>
                }
                // Only data that is not a list shows 暂无数据; an empty list draws nothing.
                if (lines == null) addView(text(context, "暂无数据"))
                // A tap anywhere on a line reports its first cell, which for stock rows carries
                // the stock.
                lines?.forEach { cells ->
                    addView(line(context, *cells.map { text(context, it.text) }.toTypedArray()).apply { onClick { onTableItem(cells[0]) } })
                }
            }
        }
    }

    /**
     * The padding values are in pixels, not dp.
     */
    private fun text(ctx: Context, s: String = "") = TextView(ctx).apply {
        text = s
        textSize = 14f
        setTextColor(0xff333333.toInt())
        setPadding(24, 20, 24, 20)
    }

    private fun line(ctx: Context, vararg views: View) = LinearLayout(ctx).apply {
        views.forEach { addView(it, LinearLayout.LayoutParams(0, -2, 1f)) }
    }

    /** Red when the change starts with "+", green for "-" with more after it, else grey. */
    private fun color(zdf: String) = when {
        zdf.startsWith("+") -> 0xffd64b30
        // A lone "-" is the placeholder for a missing change, so it stays grey.
        zdf.startsWith("-") && zdf.length != 1 -> 0xff558d60
        else -> 0xff656565
    }.toInt()
}
