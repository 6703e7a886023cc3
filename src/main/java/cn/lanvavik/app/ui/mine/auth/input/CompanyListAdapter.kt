package cn.lanvavik.app.ui.mine.auth.input

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import cn.lanvavik.app.data.dto.InvestCom

// SKELETON: placeholder so the tree compiles; replaced by the screen's real code.
class CompanyListAdapter(val list: MutableList<InvestCom>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var onItemClick: ((InvestCom) -> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? = null
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {}
    override fun getItemCount() = 0
}
