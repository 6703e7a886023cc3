/*
 * Shows a feed of posts in a RecyclerView: a header row at position 0, one row per list entry, and
 * a loading row at the end while hasMore is true. Each post row parses its text for
 * backslash-delimited tags. handleImgTag removes image tags and loads their URL into an ImageView,
 * and handleContent turns company tags into clickable spans. All taps go out through ItemListener.
 * The change-state methods edit entries of list in place and then call notifyDataSetChanged, so
 * every visible row and the header are bound again.
 */
package cn.lanvavik.app.ui.main.square

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import cn.lanvavik.app.R
import cn.lanvavik.app.data.dto.Category
import cn.lanvavik.app.data.dto.Company
import cn.lanvavik.app.data.dto.Twitter
import cn.lanvavik.app.data.dto.User
import cn.lanvavik.app.util.LoadingMore
import cn.lanvavik.app.util.TimeUtils

import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation

import kotlinx.android.synthetic.main.item_square_header.view.*
import kotlinx.android.synthetic.main.item_square_twitter.view.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

/**
 * Row positions map to data as follows: position 0 is the header, positions 1 to list.size show
 * list[position - 1], and when hasMore is set one more position holds the loading row.
 */
class TwitterAdapter(val itemListener: ItemListener, val list: ArrayList<Twitter> = arrayListOf()) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), LoadingMore.LoadingMoreAdapter {

    /**
     * Set from the parent on every onCreateViewHolder call. CropSquareTransformation reads it for
     * its dip limits and falls back to 1 pixel while it is still null.
     */
    var context: Context? = null

    /**
     * Adds one row to getItemCount and turns the last position into the loading row.
     */
    override var hasMore: Boolean = false
    private var inflate: LayoutInflater? = null
    var page: Int = 1
    /**
     * Only the header reads this: "new" labels the spinner 最新 and any other value labels it 最热.
     */
    var orderType: String = "new"

    /**
     * The ACTION_TYPE values are the codes the header passes to onHeaderClick. The TYPE values are
     * the view types that getItemViewType returns.
     */
    companion object {
        const val ACTION_TYPE_COMPANY = 3
        const val ACTION_TYPE_INVESTOR = 4
        const val ACTION_TYPE_FRIEND = 5
        const val ACTION_TYPE_RELATION = 6
        const val ACTION_TYPE_HOT_OR_NEW = 7
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
        private const val TYPE_LOADING_MORE = 2
    }

    /**
     * A null parent yields a null holder. The inflater is taken from the first parent's context
     * and reused after that. Any view type other than TYPE_ITEM or TYPE_HEADER gets the loading
     * footer.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {

        if (parent == null) return null
        context = parent.context

        if (inflate == null) {
            inflate = parent.context.layoutInflater
            if (inflate == null) return null
        }

        return if (viewType == TYPE_ITEM) {
            ItemViewHolder(inflate!!.inflate(R.layout.item_square_twitter, parent, false))
        } else if (viewType == TYPE_HEADER) {
            HeaderViewHolder(inflate!!.inflate(R.layout.item_square_header, parent, false))
        } else {
            LoadingMoreViewHolder(inflate!!.inflate(R.layout.view_footer_loadingmore, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is ItemViewHolder) {
            // The minus one skips the header row. The loading holder binds no data.
            val twitter = list[position - 1]
            holder.setData(twitter)
        } else if (holder is HeaderViewHolder) {
            holder.setClickListener()
        }
    }

    override fun getItemCount(): Int {
        // For example, 10 posts with hasMore true give 12 rows: the header, 10 posts and the
        // loader.
        return list.size + 1 + if (hasMore) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        // With the 12 rows above, position 0 is the header, 11 (itemCount - 1) is the loader, and
        // 1 to 10 are posts.
        return if (position == 0) {
            TYPE_HEADER
        } else if (hasMore && position == itemCount - 1) {
            TYPE_LOADING_MORE
        } else {
            TYPE_ITEM
        }
    }

    /**
     * Holds the view_footer_loadingmore layout and binds no data.
     */
    private class LoadingMoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun setData(data: Twitter) {

        }
    }


    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Listeners are set again on each bind. None of these calls passes order, so onHeaderClick
         * always gets its default "new". Only the spinner passes its own view.
         */
        fun setClickListener() {

            itemView.tvFindCompany.onClick {
                itemListener.onHeaderClick(ACTION_TYPE_COMPANY)
            }
            itemView.tvFindInvestor.onClick {
                itemListener.onHeaderClick(ACTION_TYPE_INVESTOR)
            }
            itemView.tvFindFriend.onClick {
                itemListener.onHeaderClick(ACTION_TYPE_FRIEND)
            }
            itemView.tvDegRelation.onClick {
                itemListener.onHeaderClick(ACTION_TYPE_RELATION)
            }
            itemView.tvSpinner.onClick {
                itemListener.onHeaderClick(ACTION_TYPE_HOT_OR_NEW, view = itemView.tvSpinner)
            }
            if (orderType == "new") {
                itemView.tvSpinner.text = "最新"
            } else {
                itemView.tvSpinner.text = "最热"
            }
        }
    }

    inner class ItemViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        fun setData(data: Twitter) {

            // Each bind resets every view, because recycled holders keep what an earlier post set.
            Picasso.with(itemView.context).load(data.author.avatar).centerCrop().fit().into(itemView.ivAvatar)
            val name = whichName(data.author.nickname, data.author.realname)
            itemView.tvName.text = name
            if ((data.author.companyName ?: "").isNotBlank() && (data.author.comPosition ?: "").isNotBlank()) { //公司+职位
                // Joins company name and position with no separator, then adds "  |  " and the
                // relative time. data.date is in seconds, so a date of 60 becomes 60000 ms.
                itemView.tvDate.text = data.author.companyName + data.author.comPosition + "  |  " + TimeUtils.formatIntervalSimple(System.currentTimeMillis(), data.date.toLong() * 1000)
            } else {
                itemView.tvDate.text = TimeUtils.formatIntervalSimple(System.currentTimeMillis(), data.date.toLong() * 1000)
            }
            if (data.author.isMeFollow) {
                // The follow button stays hidden for authors the user already follows.
                itemView.tvFollow.visibility = View.GONE
            } else {
                itemView.tvFollow.visibility = View.VISIBLE
            }
            // Each call also shows or hides the given ImageView and loads its image. A post with
            // no parent passes an empty string, which hides ivParentImage.
            val content = handleImgTag(data.content, itemView.ivImage)
            val forwardContent = handleImgTag(data.parentTwitter?.content ?: "", itemView.ivParentImage)

            // content is the main text with its image tag removed; a blank result hides the text
            // view.
            if (content.trim().isBlank()) {
                itemView.tvContent.visibility = View.GONE
            } else {
                itemView.tvContent.visibility = View.VISIBLE
            }
            // This tests content, not forwardContent, and the type branch below then sets the
            // parent view's visibility again anyway.
            if (content.trim().isBlank()) {
                itemView.tvParentContent.visibility = View.GONE
            } else {
                itemView.tvParentContent.visibility = View.VISIBLE
            }



            // The branches below append to tvParentContent, so it is cleared first or a recycled
            // row would keep the previous post's text.
            itemView.tvParentContent.text = ""
            // TYPE_ORIGINAL hides the parent block. TYPE_FORWARD shows the parent, makes it open
            // the parent post, and appends the chain of brother posts. Any other type shows the
            // parent text without the chain or a click handler.
            when (data.type.toInt()) {
                Twitter.TYPE_ORIGINAL -> {
                    itemView.tvParentContent.visibility = View.GONE
                    itemView.tvContent.text = handleContent(content)

                }
                Twitter.TYPE_FORWARD -> {
                    itemView.tvParentContent.visibility = View.VISIBLE
                    itemView.tvParentContent.onClick {
                        itemListener.onItemClick(data.parentTwitter!!)
                    }
                    itemView.tvContent.text = handleContent(content)
                    for (twitter: Twitter in data.brotherTwitter ?: emptyList()) {
                        // Each brother post is appended as "//Name: text". For example, main text
                        // "hi" plus a brother by A saying "ok" gives "hi//A: ok", with "A: "
                        // clickable.
                        itemView.tvContent.append(SpannableString("//"))
                        itemView.tvContent.append(getUserSpannableString(whichName(twitter.author.nickname, twitter.author.realname) + ": ", twitter.author))
                        itemView.tvContent.append(handleContent(twitter.content ?: ""))
                    }
                    // The parent line reads "Author: text". Only the author name is a clickable
                    // span, and its user may be null.
                    itemView.tvParentContent.append(getUserSpannableString(whichName(data.parentTwitter?.author?.nickname ?: "", data.parentTwitter?.author?.realname ?: ""), data.parentTwitter?.author))
                    itemView.tvParentContent.append(SpannableString(": "))
                    itemView.tvParentContent.append(handleContent(forwardContent))

                }
                else -> {
                    itemView.tvParentContent.visibility = View.VISIBLE
                    itemView.tvContent.text = handleContent(content)//原转发内容
                    itemView.tvParentContent.append(getUserSpannableString(whichName(data.parentTwitter?.author?.nickname ?: "", data.parentTwitter?.author?.realname ?: ""), data.parentTwitter?.author))//原转发作者

                    itemView.tvParentContent.append(SpannableString(": "))
                    itemView.tvParentContent.append(handleContent(forwardContent))
                }
            }

            //whoPraised
            if ((data.whoPraised?.size ?: 0) > 0) {
                itemView.tvWhoPraised.visibility = View.VISIBLE
                // Lists at most two names. count rises before the check, so the loop breaks when
                // it reaches 3, after users 1 and 2. Each name is followed by "、", and subSequence
                // drops the last one. With 5 users A to E this gives "A、B等5人觉的很赞", and with 2
                // users it gives "A、B觉的很赞".
                var count = 0
                var s = SpannableStringBuilder("")

                itemView.tvWhoPraised.text = ""
                for (user in data.whoPraised ?: emptyList()) {
                    count++
                    if (count >= 3) {
                        break
                    }
                    s.append(getUserSpannableString(whichName(user.nickname, user.realname), user))
                    s.append("、")
                }
                // If the names are empty, s can be just "、" (length 1). The line is then hidden
                // rather than showing a bare suffix.
                if (s.length > 1) {
                    if (2 < (data.whoPraised?.size ?: 0)) {
                        itemView.tvWhoPraised.append(s.subSequence(0, s.length - 1))
                        itemView.tvWhoPraised.append("等" + (data.whoPraised?.size ?: 0) + "人觉的很赞")

                    } else {
                        itemView.tvWhoPraised.append(s.subSequence(0, s.length - 1))
                        itemView.tvWhoPraised.append("觉的很赞")
                    }
                } else {
                    itemView.tvWhoPraised.visibility = View.GONE
                }

            } else {
                itemView.tvWhoPraised.visibility = View.GONE
            }

            // Without LinkMovementMethod the ClickableSpans in these views would not receive taps.
            itemView.tvParentContent.movementMethod = LinkMovementMethod.getInstance()
            itemView.tvContent.movementMethod = LinkMovementMethod.getInstance()
            itemView.tvWhoPraised.movementMethod = LinkMovementMethod.getInstance()


            // The praise icon reflects isMeLiked, which itemLikeChangeState updates along with
            // praisedCount.
            val drawable: Drawable = if (data.isMeLiked) {
                itemView.resources.getDrawable(R.drawable.ic_praise_selected)
            } else {
                itemView.resources.getDrawable(R.drawable.ic_praise)
            }

            itemView.tvPraise.setCompoundDrawableLeft(drawable)
            itemView.tvPraise.text = "" + data.praisedCount
            itemView.tvComment.text = "" + data.commentCount
            itemView.tvForward.text = "" + data.forwardCount

            // Listeners are set on every bind so that each lambda captures the post currently
            // shown in this row.
            itemView.tvFollow.onClick {
                itemListener.onFollowClick(data.author)
            }
            itemView.tvName.onClick {
                itemListener.onUserClick(data.author)
            }
            itemView.ivAvatar.onClick {
                itemListener.onUserClick(data.author)
            }
            itemView.tvPraise.onClick {
                itemListener.onLikeClick(data)
            }
            itemView.tvComment.onClick {
                itemListener.onCommentClick(data)
            }
            itemView.tvForward.onClick {
                itemListener.onForwardClick(data)
            }
            itemView.tvMore.onClick {
                itemListener.onAccuseClick(data)
            }

            // Taps on the row and on tvContent both open the post. The spans inside tvContent
            // still route through LinkMovementMethod.
            itemView.onClick {
                itemListener.onItemClick(data)
            }

            itemView.tvContent.onClick {
                itemListener.onItemClick(data)
            }

        }

        /**
         * Prefers realName and falls back to nickName when realName is empty. For example,
         * ("nick", "") returns "nick" and ("", "") returns "".
         */
        fun whichName(nickName: String, realName: String): String {
            var name = realName
            if (name.isEmpty()) {
                name = if (nickName.isNotEmpty()) nickName else ""
            }
            return name
        }

        /**
         * A backslash followed by one of these prefixes opens a tag, and a backslash followed by a
         * space closes it.
         */
        val img = "img:"
        val com = "com:"
        /**
         * A doubled backslash is an escaped backslash and is skipped as a pair. For example,
         * "look\img:a.png\ done" returns "look done" and sets the URL to "a.png". Every closed tag
         * is removed, and each one overwrites imgUrl, so the last tag's URL is the one loaded.
         */
        fun handleImgTag(content: String, view: ImageView): String {
            val source = content
            var content = content
            val chars = content.toCharArray()
            var i = 0
            var start: Int = 0
            var imgUrl = ""
            // The loop stops one char early because each step reads chars[i + 1]. The length check
            // on the tag branch keeps the substring inside the string.
            while (i < chars.size - 1) {
                if (chars[i] == '\\' && chars[i + 1] == '\\') {
                    i += 2
                    continue
                } else if (chars[i] == '\\' && chars[i + 1] != '\\' && i + img.length < chars.size) {
                    // i and j index source, which never changes, so offsets stay valid while
                    // content shrinks.
                    val temp_img = source.substring(i + 1, i + img.length + 1)
                    if (temp_img == img) {
                        var j = i + 1
                        start = j
                        while (j < chars.size - 1) {
                            if (chars[j] == '\\' && chars[j + 1] == '\\') {
                                j += 2
                                continue
                            } else if (chars[j] == '\\' && chars[j + 1] == ' ') {
                                imgUrl = source.substring(start + img.length, j)
                                // i and j index the unchanged source; the tag is removed from content.
                                content = content.replace(source.substring(i, j + 2), "")
                                break
                            }
                            j++
                        }
                    }
                }
                i++
            }



            // An empty URL hides the view. The click listener is still set, with that empty URL.
            if (imgUrl.isNotEmpty()) {
                view.visibility = View.VISIBLE
                Picasso.with(view.context).load(imgUrl).transform(CropSquareTransformation()).into(view)
            } else {
                view.visibility = View.GONE
            }
            view.onClick {
                itemListener.onImageClick(view, imgUrl)
            }
            return content
        }

        /**
         * Plain text between tags is copied with doubled backslashes reduced to one. Each
         * "\com:...\ " tag becomes a company span built from its comma-separated body. For
         * example, "at \com:a,b,c,d\ now" gives "at $b-d$ now", and body "a,b,c" gives "$b$".
         */
        fun handleContent(content: String): CharSequence {
            val result = SpannableStringBuilder("")

            var start = 0
            val chars = content.toCharArray()
            var i = 0
            while (i < chars.size - 1) {

                if (chars[i] == '\\' && chars[i + 1] == '\\') {
                    i += 2
                    continue
                } else if (chars[i] == '\\' && chars[i + 1] != '\\' && i + com.length < chars.size) {
                    val temp_com = content.substring(i + 1, i + com.length + 1)
                    if (temp_com == com) {
                        // Text before the tag is flushed first. start then marks where plain
                        // copying resumes once the tag closes.
                        result.append(content.substring(start, i).replace("\\\\", "\\"))
                        start = i
                        var j = i + 1
                        val tagStart = j
                        while (j < chars.size - 1) {
                            if (chars[j] == '\\' && chars[j + 1] == '\\') {
                                j += 2
                                continue
                            } else if (chars[j] == '\\' && chars[j + 1] == ' ') {
                                var span = SpannableString("")
                                val companyInfoTemp = content.substring(tagStart + com.length, j)
                                start = j + 2
                                val array = companyInfoTemp.split(",")
                                // Parts 0, 1, 1 and 3 go to Company, in that order. A body with
                                // any other number of parts yields an empty span, so the tag text
                                // disappears.
                                if (array.size == 4) {//项目,角色
                                    span = getCompanySpannableString("$" + array[1] + "-" + array[3] + "$", Company(array[0], array[1], array[1], array[3], Category("", "")))
                                } else if (array.size == 3) {//没项目
                                    span = getCompanySpannableString("$" + array[1] + "$", Company(array[0], array[1], array[1], "", Category("", "")))


                                }
                                result.append(span)
                                break
                            }
                            j++
                        }

                    }
                }
                i++

            }
            // The tail after the last tag is always appended; an unclosed tag is kept as plain
            // text from its backslash on.
            result.append(content.substring(start).replace("\\\\", "\\"))

            // The result is empty when the tags all produced empty spans. For example, "\com:x\ "
            // has one part, so the raw text is returned instead.
            if (result.isEmpty()) {
                result.append(content)

            }

            return result
        }

        fun handleContentRegex(content: String): CharSequence {
            val result = SpannableStringBuilder("")
            // Matches "\com:" and then the shortest body that contains no further "\com:", closed
            // by backslash-space. Splitting on the same pattern gives one more piece than there
            // are matches, and the pieces are interleaved with the spans. Unlike handleContent,
            // this unescapes the tag body before splitting it.
            val pattern = Regex("\\\\com:(((?!\\\\com:).)+?)\\\\ ")
            val matches = pattern.findAll(content)
            val array = pattern.split(content, 0)
            var i = 0
            for (match in matches) {
                var span = SpannableString("")
                val value = match.groupValues.get(1).replace("\\\\", "\\")
                val arr = value.split(",")
                if (arr.size == 4) {//项目,角色
                    span = getCompanySpannableString("$" + arr[1] + "-" + arr[3] + "$", Company(arr[0], arr[1], arr[1], arr[3], Category("", "")))
                } else if (arr.size == 3) {//没项目
                    span = getCompanySpannableString("$" + arr[1] + "$", Company(arr[0], arr[1], arr[1], "", Category("", "")))
                }
                result.append(array[i].replace("\\\\", "\\"))
                result.append(span)
                i++
            }
            result.append(array[i].replace("\\\\", "\\"))

            return result
        }

        fun getUserSpannableString(text: String, user: User?): SpannableString {
            // A single ClickableSpan covers the whole text. It draws blue without an underline and
            // passes the user, which may be null, to onUserClick.
            val spanText = SpannableString(text)
            spanText.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint?) {
                    super.updateDrawState(ds)
                    ds?.color = itemView.resources.getColor(R.color.blue)
                    //不要下划线
                    ds?.isUnderlineText = false
                }

                override fun onClick(widget: View?) {
                    itemListener.onUserClick(user)
                }
            }, 0, text.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spanText
        }

        fun getCompanySpannableString(text: String, company: Company?): SpannableString {
            // Same styling as the user span, but a tap goes to onCompanyClick with the given
            // company.
            val spanText = SpannableString(text)
            spanText.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint?) {
                    super.updateDrawState(ds)
                    ds?.color = itemView.resources.getColor(R.color.blue)
                    //不要下划线
                    ds?.isUnderlineText = false
                }

                override fun onClick(widget: View?) {
                    itemListener.onCompanyClick(company)
                }
            }, 0, text.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spanText
        }
    }

    /**
     * The host implements this to receive every tap from the header, the rows and the spans.
     */
    interface ItemListener {
        fun onFollowClick(user: User?)
        fun onUserClick(user: User?)
        fun onAccuseClick(twitter: Twitter)
        fun onLikeClick(twitter: Twitter)
        fun onCommentClick(twitter: Twitter)
        fun onForwardClick(twitter: Twitter)
        fun onCompanyClick(company: Company?)
        fun onImageClick(view: ImageView, url: String?)
        fun onItemClick(twitter: Twitter)
        fun onHeaderClick(type: Int, order: String = "new", view: View? = null)
    }

    /**
     * Crops images whose aspect ratio is extreme, then shrinks them to fit inside 300 by 200 dp
     * while keeping the aspect ratio. Picasso uses the constant key to cache the result.
     */
    inner class CropSquareTransformation : Transformation {

        override fun key(): String = "square()"
        /**
         * These limits are fixed when the transformation is created for each image load, using
         * whatever the adapter context is at that moment.
         */
        val maxWidth = context?.dip(300) ?: 1
        val maxHeight = context?.dip(200) ?: 1
        val fat: Double = 3.0121951219512195
        val thin: Double = 0.34444444444444444

        override fun transform(source: Bitmap?): Bitmap {
            var bitmap = source
            val x = bitmap?.width?.toFloat() ?: 1F
            val y = bitmap?.height?.toFloat() ?: 1F
            // Images wider than fat:1 or taller than 1:thin are cropped to the centre.
            if ((x / y) > fat) {
                // For example, a 1000x200 image has a ratio of 5, which is above fat. It keeps a
                // width of about 602 (200 * fat) starting at x ≈ 198.
                bitmap = Bitmap.createBitmap(bitmap!!, ((x - y * fat) / 2).toInt(), 0, (y * fat).toInt(), y.toInt())
            } else if ((x / y) < thin) {
                bitmap = Bitmap.createBitmap(bitmap!!, 0, ((y - x / thin) / 2).toInt(), x.toInt(), (x / thin).toInt())
            }


            val imageWidth = bitmap?.width ?: 1
            val imageHeight = bitmap?.height ?: 1
            val mtx = Matrix()
            // 超出最大宽高时缩放，否则直接返回
            if (imageWidth > maxWidth && imageHeight > maxHeight) {
                // 判断缩放哪个
                if (imageWidth.toFloat() / imageHeight > maxWidth.toFloat() / maxHeight) {
                    // 设置缩放比
                    val scale: Float = maxWidth.toFloat() / imageWidth
                    // When both sides exceed the limits, the side that overflows more sets the
                    // scale. With limits of 600x400 px, a 1200x600 image has a ratio of 2, above
                    // 1.5, so it is scaled by 0.5 to 600x300.
                    mtx.postScale(scale, scale)
                } else {
                    // 设置缩放比
                    val scale: Float = maxHeight.toFloat() / imageHeight
                    mtx.postScale(scale, scale)
                }
            } else if (imageWidth > maxWidth) {
                // 计算缩放比
                val scale: Float = maxWidth.toFloat() / imageWidth
                // Only the width is over the limit, so the scale is taken from it. For example,
                // 800x300 under 600x400 scales by 0.75.
                mtx.postScale(scale, scale)
            } else if (imageHeight > maxHeight) {
                // 计算缩放比
                val scale: Float = maxHeight.toFloat() / imageHeight
                mtx.postScale(scale, scale)
            } else {
                // 直接返回; a cropped copy stands for the source, which Picasso needs recycled
                if (bitmap !== source) source?.recycle()
                return bitmap ?: throw NullPointerException()
            }

            // 回收原图
            val result = Bitmap.createBitmap(bitmap!!, 0, 0, imageWidth, imageHeight, mtx, true)
            // A new scaled bitmap replaces the source, so the source is recycled; the unscaled path
            // above recycles it only when it returns a cropped copy.
            source?.recycle()
            // The result is a new filtered bitmap built through mtx from the possibly cropped
            // bitmap.
            return result

        }


    }

    /**
     * Updates the follow state on every post by this user.
     */
    fun itemFollowChangeState(user: User?) {
        user?.let {
            // Every post by that author gets the flag copied, not just the first match. The full
            // rebind that follows refreshes each of those rows' follow buttons.
            for (i in 0..list.size - 1) {
                if (list[i].author.id == it.id) {
                    list[i].author.isMeFollow = it.isMeFollow
                }
            }
            notifyDataSetChanged()
        }
    }

    fun itemLikeChangeState(twitter: Twitter?) {
        twitter?.let {
            for (i in 0..list.size - 1) {
                // Only the first post with the same id changes. The count moves one step toward
                // the incoming flag: praisedCount 4 with isMeLiked true becomes 5.
                if (list[i].id == it.id) {
                    list[i].isMeLiked = it.isMeLiked
                    if (it.isMeLiked) {
                        list[i].praisedCount++
                    } else {

                        list[i].praisedCount--
                    }
                    break
                }
            }
            notifyDataSetChanged()
        }

    }

    fun orderTypeChangeState(orderType: String) {
        // Rebinding runs the header's setClickListener again, which updates the spinner label from
        // orderType.
        this.orderType = orderType
        notifyDataSetChanged()
    }

    fun itemCommentChangeState(twitter: Twitter?) {
        twitter?.let {
            for (i in 0..list.size - 1) {
                // Only increments, and only for the first post with a matching id. The rest of the
                // passed post is not read beyond its id.
                if (list[i].id == it.id) {
                    list[i].commentCount++
                    break
                }
            }
            notifyDataSetChanged()
        }

    }
}
