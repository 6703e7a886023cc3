package cn.lanvavik.app.ui.mine.message

import android.support.v7.widget.RecyclerView
import android.view.View

/** The empty row of a message whose body the app cannot show. */
class NoBodyViewHolder(view: View) : RecyclerView.ViewHolder(view)
