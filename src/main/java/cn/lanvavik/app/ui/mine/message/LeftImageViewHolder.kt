/*
 * Binds an incoming image message into a bubble-shaped view, and opens the same image in a
 * PhotoViewPopup when the bubble is tapped.
 */
package cn.lanvavik.app.ui.mine.message

import android.view.View
import cn.lanvavik.app.R
import cn.lanvavik.app.data.dto.message.ImageBody
import cn.lanvavik.app.data.dto.message.Message
import cn.lanvavik.app.ui.mine.message.vo.IMUser
import cn.lanvavik.app.widget.imageview.BubbleImageView
import cn.lanvavik.app.widget.popup.PhotoViewPopup
import com.squareup.picasso.Picasso
import org.jetbrains.anko.onClick

class LeftImageViewHolder(view: View, user: IMUser) : BaseItemViewHolder(view, user, false) {

    fun setData(message : Message<ImageBody>) {
        super.setData(message.createTime)
        Picasso.with(itemView.context).load(message.body.image).into(itemView.findViewById(R.id.ivMessageLeft) as BubbleImageView)
        (itemView.findViewById(R.id.ivMessageLeft) as BubbleImageView).onClick {
            // The popup is anchored on the bubble view and loads the body's image URL again rather
            // than reusing the loaded bitmap.
            PhotoViewPopup(itemView.findViewById(R.id.ivMessageLeft) as BubbleImageView).loadImage(message.body.image).show()
        }
    }
}
