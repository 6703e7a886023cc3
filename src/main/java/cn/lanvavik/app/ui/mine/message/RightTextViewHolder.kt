/*
 * Binds a plain text chat message. The base class handles the creation time, then the body text
 * fills tvMessageRight, with no image loading or click handling.
 */
package cn.lanvavik.app.ui.mine.message

import android.view.View
import android.widget.TextView

import cn.lanvavik.app.R
import cn.lanvavik.app.data.dto.message.Message
import cn.lanvavik.app.data.dto.message.TextBody
import cn.lanvavik.app.ui.mine.message.vo.IMUser

class RightTextViewHolder(view: View, user: IMUser) : BaseItemViewHolder(view,user,true) {

    fun setData(message: Message<TextBody>){
        super.setData(message.createTime)
        (itemView.findViewById(R.id.tvMessageRight) as TextView).text = message.body.text
    }
}
