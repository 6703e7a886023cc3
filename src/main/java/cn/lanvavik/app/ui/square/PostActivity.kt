/*
 * Lets the user compose a square post with optional company tags and one image, then sends it
 * through PostPresenter and returns the new post's id to the caller. Sending with an image runs
 * two steps: the presenter uploads the bitmap first, and onUploadFinished then posts the encoded
 * text with the image URL appended. Posting without an image skips the upload. Company tags are
 * badge spans carrying a CompanySpan, and encode turns them back into inline text markers. The
 * progress dialog spans both steps and is dismissed on every failure path.
 */
package cn.lanvavik.app.ui.square

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.MetricAffectingSpan

import cn.nekocode.badge.BadgeDrawable
import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqActivity
import cn.lanvavik.app.data.dto.Company
import cn.lanvavik.app.data.dto.Twitter
import cn.lanvavik.app.data.dto.search.SearchResultType
import cn.lanvavik.app.ui.search.SearchActivity
import cn.lanvavik.app.util.PhotoTaker

import kotlinx.android.synthetic.main.activity_square_post.*

import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.sp
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class PostActivity : LiveneeqActivity(), PostPresenter.ViewInterface {
    /**
     * The presenter keeps this activity as its view and reports results through onUploadFinished
     * and onPostFinished.
     */
    private val presenter = PostPresenter(this)
    /**
     * Set by the image picker; when non-null, sending starts with an upload instead of a direct
     * post.
     */
    var selectedBitmap: Bitmap? = null
    private var progressDialog: Dialog? = null

    companion object {
        /**
         * Only REQUEST_SEARCH_COMPANY is handled in onActivityResult; REQUEST_SELECT_IMG goes to
         * PhotoTaker.
         */
        const val REQUEST_SEARCH_COMPANY = 105
        const val REQUEST_SELECT_IMG = 1112

        /**
         * On success the caller receives RESULT_OK with the new post's id in the "id" extra.
         */
        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult<PostActivity>(requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_square_post)

        returnButton.text = "取消"
        returnButton.setOnClickListener { finish() }
        actionBtn.setOnClickListener {
            // The first click creates the dialog, which also shows it; later clicks reshow the
            // same instance, since failures only dismiss it.
            if (progressDialog == null)
                progressDialog = indeterminateProgressDialog("正在发送...") {
                    setCancelable(false)
                }
            else
                progressDialog?.show()

            // With an image, the text is posted later from onUploadFinished once the upload
            // returns a URL.
            if (selectedBitmap != null) {
                presenter.uploadImage(selectedBitmap!!)
            } else
                presenter.post(encode(editText.text as SpannableStringBuilder))
        }

        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Counts down from 140 and goes negative past the limit; nothing here stops
                // sending.
                restCharsTextView.text = (140 - s!!.length).toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        addCompanyBtn.setOnClickListener {
            SearchActivity.start(this, SearchResultType.TYPE_ONLY_COMPANY, false, requestCode = REQUEST_SEARCH_COMPANY)
        }

        addImageBtn.setOnClickListener {
            PhotoTaker.showSelectDialogBothNormal(this, REQUEST_SELECT_IMG, object : PhotoTaker.TakerCallback {
                override fun onSuccess(bitmap: Bitmap) {
                    selectedBitmap = bitmap
                    addImageBtn.setImageBitmap(selectedBitmap)
                }

                override fun onFail() {
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 100 is accepted; the search screen must then supply both the "com" and
        // "pinyin" extras.
        if (resultCode == 100)
            if (requestCode == REQUEST_SEARCH_COMPANY && data != null) {
                val com = data.getParcelableExtra<Company>("com")!!
                val pinyin = data.getStringExtra("pinyin")!!
                addCompanyTopic(com, pinyin)
            }
    }

    override fun onUploadFinished(url: String?) {
        if (url != null) {
            // The image marker follows the body, e.g. body "hi" and url U give "hi\img:U\ ".
            val content = encode(editText.text as SpannableStringBuilder) + "\\img:$url\\ "
            presenter.post(content)
        } else {
            toast("上传图片失败,请重新尝试")
            progressDialog?.dismiss()
        }
    }

    /**
     * A null twitter means the post failed, so the dialog is dismissed and the screen stays open
     * for a retry.
     */
    override fun onPostFinished(twitter: Twitter?) {
        if (twitter != null) {
            toast("发布成功")
            progressDialog?.dismiss()
            val data = Intent()
            data.putExtra("id", twitter.id)
            setResult(Activity.RESULT_OK, data)
            finish()
        } else {
            toast("发布失败,请重新尝试")
            progressDialog?.dismiss()
        }
    }

    /**
     * Changes no drawing; it only tags the badge so encode can recover the company and pinyin.
     */
    inner class CompanySpan(val company: Company, val pinyin: String) : MetricAffectingSpan() {
        override fun updateDrawState(tp: TextPaint?) {
        }

        override fun updateMeasureState(p: TextPaint?) {
        }
    }

    private fun addCompanyTopic(company: Company, pinyin: String) {
        // The badge text wraps the name in dollar signs, e.g. name A with code 600 gives
        // "$A-600$", and a blank code gives "$A$".
        val drawableSpanStr = BadgeDrawable.Builder()
                .type(2)
                .text1("\$" + company.name + (if (company.code.isNullOrBlank()) "" else "-" + company.code) + "\$")
                .textSize(sp(14))
                .textColor(0xFF65ACD2.toInt())
                .badgeColor(Color.TRANSPARENT)
                .build()
                .toSpannable()

        // The span covers only the badge's first character, so encode writes one marker per tag,
        // before that character.
        drawableSpanStr.setSpan(CompanySpan(company, pinyin), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val index = editText.selectionStart
        // A cursor inside the text inserts there; a cursor at the end, or -1 when there is none,
        // appends.
        if (index >= 0 && index < editText.length()) {
            editText.text.insert(index, drawableSpanStr)
        } else {
            editText.text.append(drawableSpanStr)
        }
    }

    // Serializes the text: backslashes are doubled and each company span gets a "\com:...\ " marker before its character
    fun encode(text: SpannableStringBuilder): String {
        val buf = StringBuilder()
        val comSpans = text.getSpans(0, text.length, CompanySpan::class.java)
        val spanPositions = comSpans.map { text.getSpanStart(it) }

        fun escape(str: String) = str.replace("\\", "\\\\")

        // Each character's index is checked against every span start, e.g. "X\y" with a span at 0
        // (id 7, name N, pinyin n) encodes as "\com:7,N,n\ X\\y".
        var index = 0
        text.toString().toCharArray().forEach {
            index++
            for ((c, pos) in spanPositions.withIndex()) {
                if (index - 1 == pos) {
                    val span = comSpans[c]
                    val com = span.company
                    // Field values are escaped too, so a backslash in a name is doubled just like
                    // one in the body.
                    val content = escape("${com.id},${com.name},${span.pinyin}" + if (com.code.isNullOrBlank()) "" else ",${com.code}")
                    buf.append("\\com:$content\\ ")
                    break
                }
            }

            when (it) {
                '\\' -> buf.append('\\')
            }
            buf.append(it)
        }

        return buf.toString()
    }
}
