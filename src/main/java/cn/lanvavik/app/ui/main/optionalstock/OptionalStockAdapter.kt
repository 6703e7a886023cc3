/*
 * Shows a list of StockVO entries in a RecyclerView and adds an extra row for adding a stock or
 * for an empty-list placeholder. getItemCount and getItemViewType share the same rules, based on
 * list.size and inEdit, to lay out the positions. Stock rows come first, then the add row, which
 * appears only outside edit mode. onCreateViewHolder turns each view type into one of four
 * holders, and onBindViewHolder fills them. Clicks leave the adapter only through the nullable
 * lambda fields, which are read when the click happens. inEdit and alreadyLoaded are read during
 * binding, so changing them only shows once the affected rows are bound again.
 */
package cn.lanvavik.app.ui.main.optionalstock

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.lanvavik.app.R

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

class OptionalStockAdapter(val list: MutableList<StockVO>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    //    是否正在编辑
    var inEdit = false

    //    在编辑中时的删除按钮点击
    var onItemDeleteBtnClickListener: ((StockVO) -> Unit)? = null

    //    item被点击
    var onItemClickListener: ((StockVO) -> Unit)? = null

    //    添加按钮被点击
    var onAddClickListener: (() -> Unit)? = null

    //    列表信息是否已经加载
    var alreadyLoaded = false

    companion object {
        const val TYPE_ITEM = 0
        const val TYPE_ADD = 1
        const val TYPE_EMPTY = 2
        const val TYPE_ITEM_IN_EDIT = 3
    }

    /**
     * Each of the four type constants maps to its own layout and holder; any other viewType
     * throws, so getItemViewType must return only these constants.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        val context = parent!!.context!!
        val inflater = context.layoutInflater

        when (viewType) {
            TYPE_ITEM -> {
                val view = inflater.inflate(R.layout.item_optionalstock_normal, parent, false)
                return ItemViewHolder(view)
            }
            TYPE_ITEM_IN_EDIT -> {
                val view = inflater.inflate(R.layout.item_optionalstock_in_edit, parent, false)
                return ItemInEditViewHolder(view)
            }
            TYPE_ADD -> {
                val view = inflater.inflate(R.layout.item_optionalstock_add, parent, false)
                return AddViewHolder(view)
            }
            TYPE_EMPTY -> {
                val view = inflater.inflate(R.layout.item_optionalstock_empty, parent, false)
                return EmptyViewHolder(view)
            }
            else -> {
                throw UnsupportedOperationException()
            }
        }
    }

    /**
     * The two stock holders index list by position; they only exist for positions below list.size,
     * because the extra rows use the other two holders.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        when (holder) {
            is ItemViewHolder -> holder.bind(list[position])
            is AddViewHolder -> holder.bind()
            is ItemInEditViewHolder -> holder.bind(list[position])
            is EmptyViewHolder -> holder.bind()
        }
    }

    /**
     * For example, an empty list gives 2 rows (placeholder and add) outside edit mode and 1 row in
     * edit mode; three stocks give 4 rows normally and 3 in edit mode.
     */
    override fun getItemCount(): Int {
        return if (list.size == 0) {
            if (inEdit) 0 + 1 else 1 + 1
        } else {
            if (inEdit) list.size else list.size + 1
        }
    }

    /**
     * With three stocks and inEdit false, positions 0 to 2 are TYPE_ITEM and position 3 is
     * TYPE_ADD; with an empty list, position 0 is TYPE_EMPTY and position 1 is TYPE_ADD.
     */
    override fun getItemViewType(position: Int): Int {
        return if (list.size == 0) {
            if (position == 0) TYPE_EMPTY else TYPE_ADD
        } else {
            if (position == list.size && !inEdit) TYPE_ADD else {
                if (inEdit) TYPE_ITEM_IN_EDIT else TYPE_ITEM
            }
        }
    }

    //    列表为空时：加载中显示进度，加载完显示提示文字
    private inner class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The progress wheel shows until alreadyLoaded is true, and then the text shows instead;
         * INVISIBLE keeps each view's space in the layout.
         */
        fun bind() {
            itemView.apply {
                (findViewById(R.id.textView38) as View).visibility = if (alreadyLoaded) View.VISIBLE else View.INVISIBLE
                (findViewById(R.id.progress_wheel) as View).visibility = if (!alreadyLoaded) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    //    没有正在编辑的添加按钮
    inner class AddViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind() {
            itemView.apply {
                onClick {
                    onAddClickListener?.invoke()
                }
            }
        }
    }

    //    普通的item
    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(vo: StockVO) {
            itemView.apply {
                findViewById<TextView>(R.id.name).text = vo.name
                findViewById<TextView>(R.id.code).text = if (vo.code != "") vo.code else "未挂牌"
                findViewById<TextView>(R.id.price).text = vo.nowPrice
                findViewById<TextView>(R.id.zdf).text = vo.zdf

                // "+1.20%" takes the first color and "-0.50%" the second; a lone "-" and values
                // such as "0.00%" fall through to the last color.
                if (vo.zdf.startsWith("+")) {
                    findViewById<TextView>(R.id.zdf).backgroundColor = 0xffd64b30.toInt()
                    findViewById<TextView>(R.id.price).textColor = 0xffd64b30.toInt()
                } else if (vo.zdf.startsWith("-") && vo.zdf.length != 1) {
                    findViewById<TextView>(R.id.zdf).backgroundColor = 0xff558d60.toInt()
                    findViewById<TextView>(R.id.price).textColor = 0xff558d60.toInt()
                } else {
                    findViewById<TextView>(R.id.zdf).backgroundColor = 0xff656565.toInt()
                    findViewById<TextView>(R.id.price).textColor = 0xff656565.toInt()
                }

                // Each bind sets a new listener on the row, so a recycled row reports the StockVO
                // it currently shows.
                onClick {
                    onItemClickListener?.invoke(vo)
                }
            }
        }
    }

    //    在编辑状态中的item
    inner class ItemInEditViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(vo: StockVO) {
            itemView.apply {
                findViewById<TextView>(R.id.nameInEdit).text = vo.name
                findViewById<TextView>(R.id.codeInEdit).text = vo.code
                // Only reports the bound StockVO; nothing here removes it from list, so the caller
                // must change list and refresh the adapter.
                findViewById<ImageView>(R.id.btnInEdit).onClick {
                    onItemDeleteBtnClickListener?.invoke(vo)
                }
            }
        }
    }
}
