/*
 * Binds an AuthBody message. The base class sets the time from createTime, and this class then
 * sets the title, the photo loaded through Picasso, and a status text.
 */
package cn.lanvavik.app.ui.mine.message

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.lanvavik.app.R
import cn.lanvavik.app.data.dto.message.AuthBody
import cn.lanvavik.app.data.dto.message.Message
import cn.lanvavik.app.ui.mine.message.vo.IMUser
import com.squareup.picasso.Picasso

/**
 * An identification request the logged-in user sent, with its review state.
 */
class RightAuthViewHolder(view: View, user: IMUser, val listener: MessageSingleAdapter.ItemListener) : BaseItemViewHolder(view, user, true) {

    fun setData(message: Message<AuthBody>) {
        super.setData(message.createTime)
        itemView.findViewById<TextView>(R.id.tvInfoRight).text = message.body.title
        Picasso.with(itemView.context).load(message.body.photo).into(itemView.findViewById<ImageView>(R.id.ivPhotoRight))
        // Status 1 and 2 have their own texts; any other value shows the waiting text.
        itemView.findViewById<TextView>(R.id.tvTipsRight).text = when (message.body.status) {
            1 -> "已通过"
            2 -> "已拒绝"
            else -> "等待对方审核"
        }
    }
}
