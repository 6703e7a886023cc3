/*
 * Holds four news fields as a Parcelable so they can be passed between Android components, and
 * converts a News into this form. The Parcel constructor reads the strings in the same order that
 * writeToParcel writes them, so the two must change together.
 */
package cn.lanvavik.app.ui.finance.detail

import android.os.Parcel
import android.os.Parcelable

import cn.lanvavik.app.data.dto.News

data class NewsVO(var id: String, var title: String, var authorId: String?, var imageUrl: String?) : Parcelable {

    constructor(source: Parcel) : this(source.readString(), source.readString(), source.readString(), source.readString())

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        // With a null dest, nothing is written.
        dest?.writeString(this.id)
        dest?.writeString(this.title)
        dest?.writeString(this.authorId)
        dest?.writeString(this.imageUrl)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<NewsVO> = object : Parcelable.Creator<NewsVO> {
            override fun createFromParcel(source: Parcel): NewsVO = NewsVO(source)
            override fun newArray(size: Int): Array<NewsVO?> = arrayOfNulls(size)
        }

        /**
         * authId is copied into authorId and image into imageUrl.
         */
        fun convert(it: News): NewsVO = NewsVO(it.id, it.title, it.authId, it.image)
    }
}
