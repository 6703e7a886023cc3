package cn.lanvavik.app.ui.mine.auth.investor.area

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import cn.lanvavik.app.data.dto.InvestArea

// SKELETON: placeholder so the tree compiles; replaced by the screen's real code.
class InvestorAreaAdapter(val list: MutableList<InvestArea>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val selectedList = ArrayList<InvestArea>()
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? = null
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {}
    override fun getItemCount() = 0
}
