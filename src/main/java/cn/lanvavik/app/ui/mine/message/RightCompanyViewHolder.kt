/*
 * Binds a company-card chat message to its item view. The base class handles the creation time
 * first. The name, code and three price fields are then shown as text, each price field after a
 * fixed Chinese label. The logo is loaded through Picasso, and a click on the card layout hands a
 * Company to the adapter's listener.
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

/**
 * The adapter supplies listener, and this holder uses it only for company clicks.
 */
class RightCompanyViewHolder(view: View,user: IMUser,val listener:MessageSingleAdapter.ItemListener) : BaseItemViewHolder(view,user,false) {

    fun setData(message: Message<CompanyBody>) {
        super.setData(message.createTime)
        (itemView.findViewById(R.id.tvCompanyNameRight) as TextView).text = message.body.name
        (itemView.findViewById(R.id.tvCompanyCodeRight) as TextView).text = message.body.code
        (itemView.findViewById(R.id.tvCompanyNewestRight) as TextView).text = "最新价：${message.body.newest}"
        (itemView.findViewById(R.id.tvCompanyPchgRight) as TextView).text = "涨跌幅：${message.body.pchg}"
        (itemView.findViewById(R.id.tvCompanyChgRight) as TextView).text = "涨跌价：${message.body.chg}"
        Picasso.with(itemView.context).load(message.body.logo).into(itemView.findViewById(R.id.ivCompanyPortraitRight) as ImageView)
        (itemView.findViewById(R.id.layoutCompanyRight) as RelativeLayout).onClick {
            // The Company is rebuilt from message fields alone: body.name fills both the second
            // and the third constructor arguments, and the Category gets two empty strings.
            listener.onClickCompany(Company(message.body.id,message.body.name,message.body.name,
                    message.body.code,Category("","")))
        }
    }
}
