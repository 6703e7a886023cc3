/*
 * Drives a one-to-one chat list in a RecyclerView. Each message row goes on the right when its
 * sender id equals the logged-in user's id and on the left otherwise. The runtime class of its
 * body then picks one of six layouts for that side. getItemViewType picks a numeric type,
 * onCreateViewHolder builds the matching holder with the side's user and the shared listener, and
 * onBindViewHolder casts the message to the body type that holder expects, so all three mappings
 * must stay in step. When hasMore is true, one extra row after the last message shows a loading
 * indicator. authPassed and authUnpassed change an auth message's status in place and redraw.
 */
package cn.lanvavik.app.ui.mine.message

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.lanvavik.app.R
import cn.lanvavik.app.data.dto.Company
import cn.lanvavik.app.data.dto.message.AuthBody
import cn.lanvavik.app.data.dto.message.CardBody
import cn.lanvavik.app.data.dto.message.CompanyBody
import cn.lanvavik.app.data.dto.message.IMBody
import cn.lanvavik.app.data.dto.message.ImageBody
import cn.lanvavik.app.data.dto.message.Message
import cn.lanvavik.app.data.dto.message.NewsBody
import cn.lanvavik.app.data.dto.message.TextBody
import cn.lanvavik.app.ui.finance.detail.NewsVO
import cn.lanvavik.app.ui.mine.message.vo.IMUser
import cn.lanvavik.app.util.HeaderLoadingMore

import org.jetbrains.anko.layoutInflater

/**
 * 单用户聊天 Adapter
 */
class MessageSingleAdapter(private val listener: ItemListener,
                           private val loginUser: IMUser, // 当前用户
                           private val otherUser: IMUser, // 聊天对象
                           val list: ArrayList<Message<IMBody>> = arrayListOf()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), HeaderLoadingMore.HeaderLoadingMoreAdapter {

    /**
     * View type codes. They must all be distinct, because RecyclerView recycles holders per type
     * number. A new body kind needs a code here and a branch in getItemViewType,
     * onCreateViewHolder and onBindViewHolder.
     */
    companion object {
        val LEFT_MESSAGE_TEXT = 1
        val LEFT_MESSAGE_IMAGE = 2
        val LEFT_MESSAGE_CARD = 3
        val LEFT_MESSAGE_AUTH = 4
        val RIGHT_MESSAGE_TEXT = 11
        val RIGHT_MESSAGE_IMAGE = 12
        val RIGHT_MESSAGE_AUTH = 13
        val RIGHT_MESSAGE_CARD = 14
        val HEADER_LOAD_MORE = 15
        val NO_BODY = 16
        val LEFT_MESSAGE_COMPANY = 17
        val RIGHT_MESSAGE_COMPANY = 18
        val LEFT_MESSAGE_NEWS = 19
        val RIGHT_MESSAGE_NEWS = 20
    }

    /**
     * Taken from the first parent's context and reused for every later row.
     */
    private var inflater: LayoutInflater? = null

    /**
     * Adds the loading row at position list.size while true. RecyclerView only sees a change to it
     * after a notify call.
     */
    override var hasMore: Boolean = false

    /**
     * Returns null when parent is null. Left holders get otherUser and right holders get
     * loginUser. Card, auth, company and news holders also get the listener, while text and image
     * holders do not.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        var holder: RecyclerView.ViewHolder? = null
        if (parent != null) {
            // Filled on the first call only, so later calls skip the context lookup.
            if (inflater == null) {
                inflater = parent.context.layoutInflater
            }
            // Any code not in the companion list throws UnknownError, so a type returned by
            // getItemViewType without a branch here crashes on creation.
            when (viewType) {
                LEFT_MESSAGE_TEXT -> {
                    val view = inflater!!.inflate(R.layout.item_message_single_left_text, parent, false)
                    holder = LeftTextViewHolder(view, otherUser)
                }
                RIGHT_MESSAGE_TEXT -> {
                    val view = inflater!!.inflate(R.layout.item_message_single_right_text, parent, false)
                    holder = RightTextViewHolder(view, loginUser)
                }
                LEFT_MESSAGE_IMAGE -> {
                    val view = inflater!!.inflate(R.layout.item_message_single_left_image, parent, false)
                    holder = LeftImageViewHolder(view, otherUser)
                }
                RIGHT_MESSAGE_IMAGE -> {
                    val view = inflater!!.inflate(R.layout.item_message_single_right_image, parent, false)
                    holder = RightImageViewHolder(view, loginUser)
                }
                LEFT_MESSAGE_CARD -> {
                    val view = inflater!!.inflate(R.layout.item_message_single_left_card, parent, false)
                    holder = LeftCardViewHolder(view, otherUser, listener)
                }
                RIGHT_MESSAGE_CARD -> {
                    val view = inflater!!.inflate(R.layout.item_message_single_right_card, parent, false)
                    holder = RightCardViewHolder(view, loginUser, listener)
                }
                LEFT_MESSAGE_AUTH -> {
                    val view = inflater!!.inflate(R.layout.item_message_single_left_auth, parent, false)
                    holder = LeftAuthViewHolder(view = view, user = otherUser, listener = listener)
                }
                RIGHT_MESSAGE_AUTH -> {
                    val view = inflater!!.inflate(R.layout.item_message_single_right_auth, parent, false)
                    holder = RightAuthViewHolder(view = view, user = loginUser, listener = listener)
                }
                LEFT_MESSAGE_COMPANY -> {
                    val view = inflater!!.inflate(R.layout.item_message_single_left_company, parent, false)
                    holder = LeftCompanyViewHolder(view = view, user = otherUser, listener = listener)
                }
                RIGHT_MESSAGE_COMPANY -> {
                    val view = inflater!!.inflate(R.layout.item_message_single_right_company, parent, false)
                    holder = RightCompanyViewHolder(view = view, user = loginUser, listener = listener)
                }
                LEFT_MESSAGE_NEWS -> {
                    val view = inflater!!.inflate(R.layout.item_message_single_left_news, parent, false)
                    holder = LeftNewsViewHolder(view = view, user = otherUser, listener = listener)
                }
                RIGHT_MESSAGE_NEWS -> {
                    val view = inflater!!.inflate(R.layout.item_message_single_right_news, parent, false)
                    holder = RightNewsViewHolder(view = view, user = loginUser, listener = listener)
                }
                HEADER_LOAD_MORE -> {
                    val view = inflater!!.inflate(R.layout.view_footer_loadingmore_transparent, parent, false)
                    holder = HeaderLoadingMoreViewHolder(view)
                }
                NO_BODY -> {
                    // A bare empty View, so a message with an unrecognised or missing body takes a
                    // row but shows nothing. onBindViewHolder has no branch for this holder.
                    holder = NoBodyViewHolder(View(parent.context))
                }
                else -> throw UnknownError("不支持的类型")
            }
        }
        return holder
    }

    /**
     * Binds only message rows. The casts are unchecked generic casts, and they hold only because
     * getItemViewType chose the holder class from the same body class.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // With 5 messages and hasMore set, positions 0 to 4 are messages and position 5 is the
        // loading row, which is skipped here.
        if (position != list.size) {
            getItem(position)?.apply {
                // Holders with no branch here, the loading row and NoBodyViewHolder, get no data
                // bound.
                when (holder) {
                    is LeftTextViewHolder -> {
                        holder.setData(this as Message<TextBody>)
                    }
                    is RightTextViewHolder -> {
                        holder.setData(this as Message<TextBody>)
                    }
                    is LeftImageViewHolder -> {
                        holder.setData(this as Message<ImageBody>)
                    }
                    is RightImageViewHolder -> {
                        holder.setData(this as Message<ImageBody>)
                    }
                    is LeftCardViewHolder -> {
                        holder.setData(this as Message<CardBody>)
                    }
                    is RightCardViewHolder -> {
                        holder.setData(this as Message<CardBody>)
                    }
                    is LeftAuthViewHolder -> {
                        holder.setData(this as Message<AuthBody>)
                    }
                    is RightAuthViewHolder -> {
                        holder.setData(this as Message<AuthBody>)
                    }
                    is LeftCompanyViewHolder -> {
                        holder.setData(this as Message<CompanyBody>)
                    }
                    is RightCompanyViewHolder -> {
                        holder.setData(this as Message<CompanyBody>)
                    }
                    is LeftNewsViewHolder -> {
                        holder.setData(this as Message<NewsBody>)
                    }
                    is RightNewsViewHolder -> {
                        holder.setData(this as Message<NewsBody>)
                    }
                }
            }
        }
    }

    /**
     * Position list.size is always the loading row. Otherwise the side comes from isLoginUsers and
     * the code from the body class. For example, an ImageBody sent by loginUser gives
     * RIGHT_MESSAGE_IMAGE (12), and a TextBody from the other user gives LEFT_MESSAGE_TEXT (1). If
     * getItem yields null, the row falls back to LEFT_MESSAGE_TEXT.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == list.size) {
            HEADER_LOAD_MORE
        } else getItem(position)?.let {
            // 正常消息
            if (isLoginUsers(it.fromId)) {
                // 属于自己
                when (it.body) {
                    is ImageBody -> {
                        RIGHT_MESSAGE_IMAGE
                    }
                    is CardBody -> {
                        RIGHT_MESSAGE_CARD
                    }
                    is AuthBody -> {
                        RIGHT_MESSAGE_AUTH
                    }
                    is TextBody -> {
                        RIGHT_MESSAGE_TEXT
                    }
                    is CompanyBody -> {
                        RIGHT_MESSAGE_COMPANY
                    }
                    is NewsBody -> {
                        RIGHT_MESSAGE_NEWS
                    }
                    else -> {
                        // Any other body class, or a null body, maps to the empty NO_BODY row.
                        NO_BODY
                    }
                }
            } else {
                // 属于对方，左侧显示
                when (it.body) {
                    is ImageBody -> {
                        LEFT_MESSAGE_IMAGE
                    }
                    is CardBody -> {
                        LEFT_MESSAGE_CARD
                    }
                    is AuthBody -> {
                        LEFT_MESSAGE_AUTH
                    }
                    is TextBody -> {
                        LEFT_MESSAGE_TEXT
                    }
                    is CompanyBody -> {
                        LEFT_MESSAGE_COMPANY
                    }
                    is NewsBody -> {
                        LEFT_MESSAGE_NEWS
                    }
                    else -> {
                        // Same fallback for the other user's messages.
                        NO_BODY
                    }
                }
            }
        } ?: LEFT_MESSAGE_TEXT
    }

    /**
     * For example, 20 messages with hasMore true gives 21 rows, and with hasMore false gives 20.
     */
    override fun getItemCount(): Int {
        return list.size + when (hasMore) {
            true -> 1
            false -> 0
        }
    }

    /**
     * Reads the list directly with no bounds check, so a position outside the list throws. Callers
     * test position == list.size before calling.
     */
    private fun getItem(position: Int): Message<IMBody>? {
        return list[position]
    }

    /**
     * A null sender id returns false, so such a message is drawn on the left as the other user's.
     */
    private fun isLoginUsers(usersId: String?): Boolean {
        return usersId?.let {
            loginUser.id == it
        } ?: false
    }

    /**
     * Click callbacks handed to the card, auth, company and news holders, which report the ids or
     * data from the clicked message.
     */
    interface ItemListener {
        /**
         * 点击认证通过
         *
         * @param usersId   认证方
         * @param messageId 需要操作的消息（消息的id是这条聊天记录的id）
         * @param authId    需要操作的认证（聊天记录中有）
         */
        fun onClickAuthPassed(usersId: String, messageId: String, authId: String)

        /**
         * 点击认证未通过
         *
         * @param usersId   认证方
         * @param messageId 需要操作的消息（消息的id是这条聊天记录的id）
         * @param authId    需要操作的认证（聊天记录中有）
         */
        fun onClickAuthUnpassed(usersId: String, messageId: String, authId: String)

        /**
         * 点击名片
         *
         * @param usersId 用户id
         * @param userType 用户类型
         */
        fun onClickCard(usersId: String, userType: String)

        /**
         * 点击公司名片
         * @param company 公司信息
         */
        fun onClickCompany(company: Company)

        /**
         * 点击新闻名片
         * @param news 新闻快照
         */
        fun onClickNews(news: NewsVO)
    }

    /**
     * 标记为认证已通过
     */
    fun authPassed(messageId: String) {
        // Updates every message whose id matches; the body of each match must be an AuthBody or
        // the cast throws. notifyDataSetChanged runs once per match and redraws all rows. With no
        // match, nothing changes and no redraw happens.
        list
                .filter { it.id == messageId }
                .forEach {
                    // 更新内存 body 并更新 view
                    (it.body as AuthBody).apply {
                        // Here 1 marks the auth as passed, and authUnpassed uses 2. The change is
                        // made on the in-memory body, so the next bind reads it.
                        status = 1
                        notifyDataSetChanged()
                    }
                }
    }

    /**
     * 标记为认证未通过
     */
    fun authUnpassed(messageId: String) {
        // Same search and in-place update as authPassed, with status 2 for not passed.
        list
                .filter { it.id == messageId }
                .forEach {
                    // 更新内存 body 并更新 view
                    (it.body as AuthBody).apply {
                        // Set before the redraw, so the rebinding holders see the new value.
                        status = 2
                        notifyDataSetChanged()
                    }
                }
    }

    /**
     * Holds the loading indicator view only. onBindViewHolder binds nothing to it.
     */
    private inner class HeaderLoadingMoreViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
