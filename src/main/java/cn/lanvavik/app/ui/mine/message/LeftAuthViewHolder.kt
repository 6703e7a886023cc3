/*
 * Binds an incoming authorization request row: a title, a photo, and either a fixed status label
 * or a pair of accept and reject buttons. The body's status decides which is shown, and the
 * buttons hand the request's identifiers back through MessageSingleAdapter.ItemListener.
 */
package cn.lanvavik.app.ui.mine.message

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.lanvavik.app.R
import cn.lanvavik.app.data.dto.message.AuthBody
import cn.lanvavik.app.data.dto.message.Message
import cn.lanvavik.app.ui.mine.message.vo.IMUser
import com.squareup.picasso.Picasso
import org.jetbrains.anko.onClick

class LeftAuthViewHolder(view: View, user: IMUser, val listener: MessageSingleAdapter.ItemListener) : BaseItemViewHolder(view, user, false) {

    fun setData(message : Message<AuthBody>) {
        super.setData(message.createTime)
        (itemView.findViewById(R.id.tvInfoLeft) as TextView).text = message.body.title
        Picasso.with(itemView.context).load(message.body.photo).into(itemView.findViewById(R.id.ivPhotoLeft) as ImageView)
        // Status 1 hides the buttons and shows the passed label, and status 2 shows the rejected
        // label. Any other value, such as 0, leaves the request open, with both buttons visible
        // and the label hidden.
        if (message.body.status == 1) {
            (itemView.findViewById(R.id.layoutBtns) as LinearLayout).visibility = View.GONE
            (itemView.findViewById(R.id.tvTipsLeft) as TextView).visibility = View.VISIBLE
            (itemView.findViewById(R.id.tvTipsLeft) as TextView).text = "已通过"
        } else if (message.body.status == 2) {
            (itemView.findViewById(R.id.layoutBtns) as LinearLayout).visibility = View.GONE
            (itemView.findViewById(R.id.tvTipsLeft) as TextView).visibility = View.VISIBLE
            (itemView.findViewById(R.id.tvTipsLeft) as TextView).text = "已拒绝"
        } else {
            (itemView.findViewById(R.id.layoutBtns) as LinearLayout).visibility = View.VISIBLE
            (itemView.findViewById(R.id.tvTipsLeft) as TextView).visibility = View.GONE
            (itemView.findViewById(R.id.btnIn) as TextView).tag = message
            (itemView.findViewById(R.id.btnIn) as TextView).onClick {
                // Both buttons carry the bound message as their tag, and the click reads it back
                // when tapped, passing the usersId, the message id and the authId to the listener.
                val message = (itemView.findViewById(R.id.btnIn) as TextView).tag as Message<AuthBody>
                listener.onClickAuthPassed(message.body.usersId, message.id, message.body.authId)
            }
            (itemView.findViewById(R.id.btnOut) as TextView).tag = message
            (itemView.findViewById(R.id.btnOut) as TextView).onClick {
                val message = (itemView.findViewById(R.id.btnIn) as TextView).tag as Message<AuthBody>
                listener.onClickAuthUnpassed(message.body.usersId, message.id, message.body.authId)
            }
        }
    }
}
