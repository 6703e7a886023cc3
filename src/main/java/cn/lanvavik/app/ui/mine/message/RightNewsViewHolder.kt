/*
 * Binds a news-card chat message. The base class handles the creation time, the title and summary
 * are shown as text, and the banner is loaded through Picasso. Clicking the card layout passes a
 * NewsVO built from the body to the adapter's listener.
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

class RightNewsViewHolder(view: View,user: IMUser,val listener:MessageSingleAdapter.ItemListener) : BaseItemViewHolder(view,user,false) {

    fun setData(message: Message<NewsBody>) {
        super.setData(message.createTime)
        (itemView.findViewById(R.id.tvNewsTitleRight) as TextView).text = message.body.title
        (itemView.findViewById(R.id.tvNewsContentRight) as TextView).text = message.body.summary
        Picasso.with(itemView.context).load(message.body.banner).into(itemView.findViewById(R.id.ivNewsImageRight) as ImageView)
        (itemView.findViewById(R.id.layoutNewsRight) as RelativeLayout).onClick {
            //打开跳转至资讯详情页面
            listener.onClickNews(
                    NewsVO(message.body.id,message.body.title,null,message.body.banner))
        }
    }
}
