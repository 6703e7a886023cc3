/*
 * A section id and name that travel between screens as a Parcel; both fields may be null, and they
 * are written and read back in the same order.
 */
package cn.lanvavik.app.data.dto

import android.os.Parcel
import android.os.Parcelable

data class Category(val id: String?, val name: String?) : Parcelable {
    /**
     * Reads in the order writeToParcel writes: id first, then name.
     */
    constructor(source: Parcel) : this(source.readString(), source.readString())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Category> = object : Parcelable.Creator<Category> {
            override fun createFromParcel(source: Parcel) = Category(source)
            override fun newArray(size: Int): Array<Category?> = arrayOfNulls(size)
        }

        /**
         * A placeholder with empty strings rather than nulls.
         */
        fun empty() = Category("", "")

        /** One page of sections. */
        data class PageData(val sections: List<Category>)
    }
}
