/*
 * A focusable PopupWindow filling the screen, whose content is a new ImageView. loadImage returns
 * the popup so that show(), which centres it over the anchor's window, can be chained after it.
 */
package cn.lanvavik.app.widget.popup

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ImageView
import android.widget.PopupWindow

import cn.lanvavik.app.R

import com.squareup.picasso.Picasso

/**
 * Shows one image full screen on black over the anchor's window; a tap or back closes it.
 */
class PhotoViewPopup(private val anchor: ImageView) : PopupWindow(ImageView(anchor.context), MATCH_PARENT, MATCH_PARENT, true) {
    private val image = contentView as ImageView

    init {
        setBackgroundDrawable(ColorDrawable(Color.BLACK))
        image.setOnClickListener { dismiss() }
    }

    fun loadImage(url: String?): PhotoViewPopup {
        // An empty url is passed as null because Picasso rejects an empty path, but given null it
        // makes no request and only sets the placeholder.
        Picasso.with(anchor.context).load(if (url.isNullOrEmpty()) null else url).placeholder(R.drawable.ic_bg_default).into(image)
        return this
    }

    fun show() = showAtLocation(anchor, Gravity.CENTER, 0, 0)
}
