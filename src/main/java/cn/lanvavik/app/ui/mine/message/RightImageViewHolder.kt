/*
 * Binds an image chat message. After the base timestamp setup, Picasso loads body.image into the
 * bubble view, and tapping that view opens a PhotoViewPopup built on the same view that shows the
 * same image URL.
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

class RightImageViewHolder(view: View,user: IMUser) : BaseItemViewHolder(view,user,true) {

    fun setData(message: Message<ImageBody>) {
        super.setData(message.createTime)
        Picasso.with(itemView.context).load(message.body.image).into(itemView.findViewById(R.id.ivMessageRight) as BubbleImageView)
        (itemView.findViewById(R.id.ivMessageRight) as BubbleImageView).onClick {
            PhotoViewPopup(itemView.findViewById(R.id.ivMessageRight) as BubbleImageView).loadImage(message.body.image).show()
        }
    }
}
