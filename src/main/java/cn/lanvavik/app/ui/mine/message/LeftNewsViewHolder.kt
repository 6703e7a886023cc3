/*
 * Binds an incoming news share: its title, summary and banner image, with a row click that passes
 * a NewsVO to the listener.
 */
package cn.lanvavik.app.ui.mine.message

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.lanvavik.app.R
import cn.lanvavik.app.data.dto.message.Message
import cn.lanvavik.app.data.dto.message.NewsBody
import cn.lanvavik.app.ui.finance.detail.NewsVO
import cn.lanvavik.app.ui.mine.message.vo.IMUser
import com.squareup.picasso.Picasso
import org.jetbrains.anko.onClick

class LeftNewsViewHolder(view: View, user: IMUser, val listener: MessageSingleAdapter.ItemListener) : BaseItemViewHolder(view, user, false) {

    fun setData(message : Message<NewsBody>) {
        super.setData(message.createTime)
        (itemView.findViewById(R.id.tvNewsTitleLeft) as TextView).text = message.body.title
        (itemView.findViewById(R.id.tvNewsContentLeft) as TextView).text = message.body.summary
        // The same banner URL fills the row image here and is reused in the NewsVO on click.
        Picasso.with(itemView.context).load(message.body.banner).into(itemView.findViewById(R.id.ivNewsImageLeft) as ImageView)
        (itemView.findViewById(R.id.layoutNewsLeft) as RelativeLayout).onClick {
            // The NewsVO is rebuilt from the message alone, from the body's id, title and banner,
            // with null passed in its third position.
            listener.onClickNews(NewsVO(message.body.id, message.body.title, null, message.body.banner))
        }
    }
}
