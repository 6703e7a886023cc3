package cn.lanvavik.app.util

import android.widget.ImageView

import cn.lanvavik.app.R

import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

/**
 * Loads images with Picasso; a null or empty url shows the default placeholder.
 */
object ImageUtils {
    /** A width and height above 0 resize and centre-crop the image to them. */
    fun getImage(iv: ImageView, url: String?, width: Int = 0, height: Int = 0) =
            request(iv, url).apply { if (width > 0 && height > 0) resize(width, height).centerCrop() }.into(iv)

    fun getAvatar(iv: ImageView, url: String?) = request(iv, url).transform(CircleTransform()).into(iv)

    private fun request(iv: ImageView, url: String?): RequestCreator =
            Picasso.with(iv.context).load(if (url.isNullOrEmpty()) null else url).placeholder(R.drawable.ic_bg_default)
}
