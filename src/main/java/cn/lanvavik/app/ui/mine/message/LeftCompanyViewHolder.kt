/*
 * Binds an incoming company row. It shows the name, the code, the latest price, the change
 * percentage and the change amount, and each price field gets a fixed label prefix. Picasso loads
 * the logo, and tapping the row sends a Company to the listener.
 */
package cn.lanvavik.app.ui.mine.message

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.lanvavik.app.R
import cn.lanvavik.app.data.dto.Category
import cn.lanvavik.app.data.dto.Company
import cn.lanvavik.app.data.dto.message.CompanyBody
import cn.lanvavik.app.data.dto.message.Message
import cn.lanvavik.app.ui.mine.message.vo.IMUser
import com.squareup.picasso.Picasso
import org.jetbrains.anko.onClick

class LeftCompanyViewHolder(view: View, user: IMUser, val listener: MessageSingleAdapter.ItemListener) : BaseItemViewHolder(view, user, false) {

    fun setData(message : Message<CompanyBody>) {
        super.setData(message.createTime)
        (itemView.findViewById(R.id.tvCompanyNameLeft) as TextView).text = message.body.name
        (itemView.findViewById(R.id.tvCompanyCodeLeft) as TextView).text = message.body.code
        (itemView.findViewById(R.id.tvCompanyNewestLeft) as TextView).text = "最新价：${message.body.newest}"
        (itemView.findViewById(R.id.tvCompanyPchgLeft) as TextView).text = "涨跌幅：${message.body.pchg}"
        (itemView.findViewById(R.id.tvCompanyChgLeft) as TextView).text = "涨跌价：${message.body.chg}"
        Picasso.with(itemView.context).load(message.body.logo).into(itemView.findViewById(R.id.ivCompanyPortraitLeft) as ImageView)
        (itemView.findViewById(R.id.layoutCompanyLeft) as RelativeLayout).onClick {
            // The Company is built only from what the message body holds: its id, its name in both
            // name positions, its code, and a Category whose id and name are empty strings.
            listener.onClickCompany(Company(message.body.id, message.body.name, message.body.name, message.body.code, Category(id = "", name = "")))
        }
    }
}
