package cn.lanvavik.app.widget

interface OnItemClickListener {
    fun onItemClick(position: Int)
}
