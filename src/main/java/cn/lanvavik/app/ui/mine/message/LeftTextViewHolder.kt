/*
 * Binds a plain incoming text message: the shared header from BaseItemViewHolder, then the body's
 * text in the left-side message view.
 */
package cn.lanvavik.app.ui.mine.message

import android.view.View
import android.widget.TextView
import cn.lanvavik.app.R
import cn.lanvavik.app.data.dto.message.Message
import cn.lanvavik.app.data.dto.message.TextBody
import cn.lanvavik.app.ui.mine.message.vo.IMUser

class LeftTextViewHolder(view: View, user: IMUser) : BaseItemViewHolder(view, user, false) {

    fun setData(message : Message<TextBody>) {
        super.setData(message.createTime)
        (itemView.findViewById(R.id.tvMessageLeft) as TextView).text = message.body.text
    }
}
