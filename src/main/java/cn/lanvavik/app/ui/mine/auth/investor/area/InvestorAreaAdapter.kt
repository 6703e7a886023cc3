/*
 * Binds each area as a TextView row whose selected state and background follow selectedList. A tap
 * toggles the area in selectedList and redraws only that row.
 */
package cn.lanvavik.app.ui.mine.auth.investor.area

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import cn.lanvavik.app.R
import cn.lanvavik.app.data.dto.InvestArea
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

/**
 * The investment areas; tapping a row adds its area to selectedList or takes it out (matched by id).
 */
class InvestorAreaAdapter(val list: MutableList<InvestArea>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Membership is checked by id, so another object with the same id counts as selected.
     */
    val selectedList = ArrayList<InvestArea>()

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(parent!!.context.layoutInflater.inflate(R.layout.item_search_result_company, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val area = list[position]
        val row = holder!!.itemView as TextView
        row.text = area.name
        // Selection is worked out again on every bind, so recycled rows never keep an old state.
        row.isSelected = selectedList.any { it.id == area.id }
        row.backgroundColor = if (row.isSelected) 0xFFD6E6F8.toInt() else 0xFFFFFFFF.toInt()
        row.onClick {
            // removeAll returns true when it removed something; only when nothing matched is the
            // area added, so every tap toggles.
            if (!selectedList.removeAll { it.id == area.id }) selectedList += area
            // adapterPosition is read at tap time, because the bound position may be out of date.
            notifyItemChanged(holder.adapterPosition)
        }
    }
}
