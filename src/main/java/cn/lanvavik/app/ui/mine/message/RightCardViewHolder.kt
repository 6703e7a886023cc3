/*
 * Binds a CardBody message. The time goes through the base class, and the avatar is loaded through
 * Picasso and drawn round with CircleTransform. The row also shows a name and the job title from
 * renderJobTitle, and gets a tap handler that passes the carded user's id and userFrom to the
 * listener.
 */
package cn.lanvavik.app.ui.mine.message

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.lanvavik.app.R
import cn.lanvavik.app.data.dto.message.CardBody
import cn.lanvavik.app.data.dto.message.Message
import cn.lanvavik.app.ui.mine.message.vo.IMUser
import cn.lanvavik.app.util.CircleTransform
import com.squareup.picasso.Picasso
import org.jetbrains.anko.onClick

/**
 * A business card the logged-in user sent. Tapping the card opens the carded user.
 */
class RightCardViewHolder(view: View, user: IMUser, val listener: MessageSingleAdapter.ItemListener) : BaseItemViewHolder(view, user, true) {

    fun setData(message: Message<CardBody>) {
        super.setData(message.createTime)
        Picasso.with(itemView.context).load(message.body.avatar).transform(CircleTransform()).into(itemView.findViewById<ImageView>(R.id.ivCardPortraitRight))
        // A non-empty realname comes first, then the nickname, and "" when both are missing.
        itemView.findViewById<TextView>(R.id.tvCardNameRight).text = if (message.body.realname.isNullOrEmpty()) message.body.nickname ?: "" else message.body.realname
        itemView.findViewById<TextView>(R.id.tvCardJobTitleRight).text = message.body.renderJobTitle()
        // The handler is set on each bind, so a recycled holder always refers to its current
        // message.
        itemView.findViewById<View>(R.id.layoutCardRight).onClick { listener.onClickCard(message.body.userId, message.body.userFrom) }
    }
}
