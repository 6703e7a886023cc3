/*
 * Binds the parts every chat row shares from an IMUser: a circular Picasso portrait, the
 * verification badge, the elapsed time and a portrait click that opens the sender's homepage.
 * Subclasses pass their message's createTime to setData before filling their own views.
 */
package cn.lanvavik.app.ui.mine.message

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cn.lanvavik.app.R
import cn.lanvavik.app.ui.gotoHomepage
import cn.lanvavik.app.ui.mine.message.vo.IMUser
import cn.lanvavik.app.util.CircleTransform
import cn.lanvavik.app.util.TimeUtils
import cn.lanvavik.app.widget.AvatarImageView
import com.squareup.picasso.Picasso
import org.jetbrains.anko.onClick

/**
 * Base for all chat rows. Binds the sender's portrait, verification badge, elapsed time and
 * portrait click. Subclasses call setData first, then fill their own views.
 */
abstract class BaseItemViewHolder(val view: View, val user: IMUser, val isSelf: Boolean) : RecyclerView.ViewHolder(view) {

    /**
     * createTime is in seconds and is scaled by 1000 before being compared with the current clock,
     * so 90 becomes 90000 ms. The portrait image loads only for a non-empty URL, while the badge,
     * time and click are set again on each bind, so a recycled row takes the new user's.
     */
    fun setData(createTime : Long) {
        if (user.portrait.isNotEmpty()) {
            Picasso.with(itemView.context).load(user.portrait).transform(CircleTransform()).into(itemView.findViewById(R.id.ivPortrait) as AvatarImageView)
        }
        (itemView.findViewById(R.id.ivPortrait) as AvatarImageView).setIsAuth(user.isIdentified)
        (itemView.findViewById(R.id.tvTime) as TextView).text = TimeUtils.formatIntervalSimple(System.currentTimeMillis(), createTime * 1000)
        // Users without a valid id get a no-op click handler
        if (user.id.isEmpty() || user.id == "0") {
            (itemView.findViewById(R.id.ivPortrait) as AvatarImageView).onClick {
            }
        } else if (isSelf) {
            (itemView.findViewById(R.id.ivPortrait) as AvatarImageView).onClick {
                gotoHomepage((itemView.findViewById(R.id.ivPortrait) as AvatarImageView).context, "聊天", user.id, user.userFrom)
            }
        } else {
            (itemView.findViewById(R.id.ivPortrait) as AvatarImageView).onClick {
                gotoHomepage((itemView.findViewById(R.id.ivPortrait) as AvatarImageView).context, "聊天", user.id, user.userFrom)
            }
        }
    }
}
