/*
 * Shows a list of Action records as message rows, each inflated from one item layout. The fragment
 * fills the public list and calls notifyDataSetChanged. Binding hands each Action to
 * ItemViewHolder.setData, which joins the user names, formats the relative time and loads the
 * avatar. The message body goes through two parsers in a fixed order. handleImgTag first strips
 * backslash-delimited img: tags, then handleContent turns com: tags into blue spans and unescapes
 * doubled backslashes, so image tags never reach the company parser.
 */
package cn.lanvavik.app.ui.mine.message

import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.lanvavik.app.R
import cn.lanvavik.app.data.dto.Action
import cn.lanvavik.app.data.dto.Category
import cn.lanvavik.app.data.dto.Company
import cn.lanvavik.app.util.CircleTransform
import cn.lanvavik.app.util.TimeUtils
import cn.lanvavik.app.widget.AvatarImageView

import com.squareup.picasso.Picasso

import org.jetbrains.anko.layoutInflater

/**
 * getItemCount and onBindViewHolder read list directly, and other classes change it, so each
 * change must be followed by a notify call on this adapter.
 */
class MessageActionsAdapter(val list: ArrayList<Action> = arrayListOf()) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Taken from the first non-null parent and reused for every later row.
     */
    private var inflater: LayoutInflater? = null

    /**
     * Every viewType gets the same layout and holder. A null parent returns a null holder instead
     * of inflating one.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        if (parent != null) {
            if (inflater == null) {
                inflater = parent.context.layoutInflater
            }

            val itemView = inflater!!.inflate(R.layout.item_message_single_left_text, parent, false)

            return ItemViewHolder(itemView)
        }
        return null
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // Only ItemViewHolder rows are bound, and that is the only holder type this adapter
        // creates.
        if (holder is ItemViewHolder) {
            val action = list[position]
            holder.setData(action)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Holds one row and the text parsers. Both tag prefixes are four characters long and are
     * compared with the four characters that follow a backslash.
     */
    private class ItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        private val comTag = "com:"
        fun getCom() = comTag

        private val imgTag = "img:"
        fun getImg() = imgTag

        fun setData(action: Action) {
            if (action.users != null) {
                var usersStr = ""
                for (user in action.users) {
                    // Each user adds its realname, or its nickname when realname is empty,
                    // followed by a 、 separator. For realnames "A" and "", with nickname "b", this
                    // builds "A、b、".
                    usersStr += "${if (user.realname.isNotEmpty()) user.realname else user.nickname}、"
                }
                usersStr = usersStr.substring(0, usersStr.length - 1)//去掉最后一个"、"

                // The row text is the names, a space, action.action and a full-width colon,
                // followed by the content with img: tags removed and com: tags turned into spans.
                itemView.findViewById<TextView>(R.id.tvMessageLeft).text = SpannableStringBuilder("$usersStr ${action.action}：").append(handleContent(handleImgTag(action.content)))

                // createTime is multiplied by 1000 so it uses the same millisecond scale as
                // System.currentTimeMillis() before the interval is formatted.
                itemView.findViewById<TextView>(R.id.tvTime).text = TimeUtils.formatIntervalSimple(System.currentTimeMillis(), action.createTime * 1000)

                // Picasso is not called for a null or empty avatar; the recycled row's image is cleared.
                if (action.avatar != null && action.avatar.isNotEmpty()) {
                    Picasso.with(itemView.findViewById<AvatarImageView>(R.id.ivPortrait).context)
                            .load(action.avatar)
                            .transform(CircleTransform())
                            .into(itemView.findViewById<AvatarImageView>(R.id.ivPortrait))
                } else {
                    // cancelRequest stops any load still running for this recycled view, so an
                    // earlier avatar cannot arrive after the image is cleared.
                    Picasso.with(itemView.context).cancelRequest(itemView.findViewById<AvatarImageView>(R.id.ivPortrait))
                    itemView.findViewById<AvatarImageView>(R.id.ivPortrait).setImageDrawable(null)
                }
            }
        }

        /**
         * Scans for an unescaped backslash followed by com: and copies the text before it, with
         * doubled backslashes reduced to one. It then looks for the closing backslash-space and
         * splits the fields in between on commas. Four fields a,X,b,Y become the span "$X-Y$",
         * three fields a,X,b become "$X$", and any other count drops the tag. Tracing
         * "ab\com:1,X,2,Y\ cd": it appends "ab", then "$X-Y$" with start moved to index 16, then
         * the tail "cd".
         */
        fun handleContent(content: String): CharSequence {
            var result = SpannableStringBuilder("")
            var i = 0
            var start: Int = 0
            val charArray = content.toCharArray()
            var obStr: String
            var array: List<String>
            var spannable: SpannableString

            // The loop stops one character short of the end because every check reads charArray[i
            // + 1].
            while (i < charArray.size - 1) {
                // A doubled backslash is an escaped literal backslash. Both characters are
                // skipped, so the pair can never open a tag.
                if (charArray[i] == '\\' && charArray[i + 1] == '\\') {
                    i += 2
                    continue
                }

                // The length test keeps the four-character substring below inside the content.
                if (charArray[i] == '\\' && charArray[i + 1] != '\\' && (i + getCom().length) < charArray.size) {
                    //表示转义标签
                    obStr = content.substring(i + 1, i + 1 + getCom().length)
                    if (obStr == getCom()) {
                        //表示该标签转义字符
                        //1.将start至i处前面的字符串进行还原
                        obStr = content.substring(start, i)
                        result.append(obStr.replace("\\\\", "\\"))
                        // An unclosed tag is kept as plain text from its backslash on.
                        start = i
                        //2.将tag标签还原，并将start重新赋值
                        var j = i + 1
                        val tmp = i + 1
                        // The closer search also skips doubled backslashes, so an escaped
                        // backslash followed by a space inside the fields does not end the tag.
                        while (j < charArray.size - 1) {
                            if (charArray[j] == '\\' && charArray[j + 1] == '\\') {
                                j += 2
                                continue
                            }

                            if (charArray[j] == '\\' && charArray[j + 1] == ' ') {
                                //tmp是:前的tag的第一个标签, j是空格前的第一个标签
                                spannable = SpannableString("")
                                obStr = content.substring(tmp + getCom().length, j)
                                // start moves past both the backslash and the space, so the closer
                                // is not copied into the output.
                                start = j + 2
                                array = obStr.split(",")
                                if (array.size == 4) {
                                    //标签文本
                                    spannable = getCompanySpannableString("$${array[1]}-${array[3]}$", Company(array[0], array[1], array[1], array[3], Category("", "")))
                                } else if (array.size == 3) {
                                    //标签文本
                                    spannable = getCompanySpannableString("$${array[1]}$", Company(array[0], array[1], array[1], "", Category("", "")))
                                }
                                result.append(spannable)
                                break
                            }

                            j++
                        }
                    }
                }

                i++
            }

            // Whatever follows the last consumed tag is appended with the same backslash
            // unescaping. When no tag matched, this is the whole content.
            obStr = content.substring(start).replace("\\\\", "\\")
            result.append(obStr)

            // An empty result falls back to the raw content. This happens for empty content, or
            // for content that is only one tag with an unsupported field count.
            if (result.isEmpty()) {
                result.append(content)
            }

            return result
        }

        /**
         * Removes each backslash img: tag up to and including its closing backslash-space, and
         * returns plain text. For "hi\img:a.png\ there" the removed piece is "\img:a.png\ " and
         * the result is "hithere". Indices come from the unchanged content, but removal happens on
         * txt through replace, so every copy of the same tag text is removed at once.
         */
        fun handleImgTag(content: String): String {
            var i = 0
            var txt = content
            val charArray = txt.toCharArray()
            var obStr: String

            while (i < charArray.size - 1) {
                if (charArray[i] == '\\' && charArray[i + 1] == '\\') {
                    i += 2
                    continue
                }

                if (charArray[i] == '\\' && charArray[i + 1] != '\\' && (i + getImg().length) < charArray.size) {
                    //表示转义标签
                    obStr = content.substring(i + 1, i + 1 + getImg().length)
                    if (obStr == getImg()) {
                        //表示该标签转义字符
                        //2.将tag标签剔除
                        var j = i + 1
                        val tmp = i + 1
                        while (j < charArray.size - 1) {
                            if (charArray[j] == '\\' && charArray[j + 1] == '\\') {
                                j += 2
                                continue
                            }

                            if (charArray[j] == '\\' && charArray[j + 1] == ' ') {
                                //tmp是:前的tag的第一个标签, j是空格前的第一个标签
                                obStr = content.substring(tmp + getImg().length, j)
                                // The end index j + 2 is exclusive, so the piece runs from the
                                // opening backslash through the space.
                                val targetStr = content.substring(i, j + 2)//j到空格第2位
                                //3. 将img去掉
                                txt = txt.replace(targetStr, "")
                                break
                            }

                            j++
                        }
                    }
                }

                i++
            }

            return txt
        }

        /**
         * Wraps the whole text in one ClickableSpan whose paint draws it in the blue color
         * resource without an underline. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either
         * edge outside the span.
         */
        fun getCompanySpannableString(text: String, company: Company?): SpannableString {
            val spanText = SpannableString(text)
            spanText.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint?) {
                    super.updateDrawState(ds)
                    ds?.color = itemView.resources.getColor(R.color.blue)
                    ds?.isUnderlineText = false
                }

                override fun onClick(widget: View?) {

                }
            }, 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spanText
        }
    }
}
