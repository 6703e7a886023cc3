package cn.lanvavik.app.ui.main.data

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

// SKELETON: placeholder so the tree compiles; replaced by the screen's real code.
class DataAdapter(val rows: ArrayList<RowVO>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? = null
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {}
    override fun getItemCount() = 0
    fun setOnCustomItemClick(l: () -> Unit) {}
    fun setOnSBCZ_Click(l: () -> Unit) {}
    fun setOnSBZS_Click(l: () -> Unit) {}
    fun setOnSectionOpenedListener(l: (RowVO) -> Unit) {}
    fun setOnSectionTextClickListener(l: (RowVO) -> Unit) {}
    fun setOnTableItemClickListener(l: (TableCellVO) -> Unit) {}
}
