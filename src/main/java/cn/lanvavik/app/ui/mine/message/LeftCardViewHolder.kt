/*
 * Binds an incoming business-card row: the card's circular avatar, a display name, a rendered job
 * title, and a click that hands the card's userId and userFrom to the listener.
 */
package cn.lanvavik.app.ui.mine.message

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.lanvavik.app.R
import cn.lanvavik.app.data.dto.message.CardBody
import cn.lanvavik.app.data.dto.message.Message
import cn.lanvavik.app.ui.mine.message.vo.IMUser
import cn.lanvavik.app.util.CircleTransform
import com.squareup.picasso.Picasso
import org.jetbrains.anko.onClick

class LeftCardViewHolder(view: View, user: IMUser, val listener: MessageSingleAdapter.ItemListener) : BaseItemViewHolder(view, user, false) {

    fun setData(message : Message<CardBody>) {
        super.setData(message.createTime)
        Picasso.with(itemView.context).load(message.body.avatar).transform(CircleTransform()).into(itemView.findViewById(R.id.ivCardPortraitLeft) as ImageView)
        // The real name is shown when it is non-null and non-empty. A null or empty real name
        // falls back to the nickname, and a null nickname shows an empty string.
        if (message.body.realname?.length ?: 0 > 0) {
            (itemView.findViewById(R.id.tvCardNameLeft) as TextView).text = message.body.realname ?: ""
        } else {
            (itemView.findViewById(R.id.tvCardNameLeft) as TextView).text = message.body.nickname ?: ""
        }
        (itemView.findViewById(R.id.tvCardJobTitleLeft) as TextView).text = message.body.renderJobTitle()
        (itemView.findViewById(R.id.layoutCardLeft) as RelativeLayout).onClick {
            listener.onClickCard(message.body.userId, message.body.userFrom)
        }
    }
}
