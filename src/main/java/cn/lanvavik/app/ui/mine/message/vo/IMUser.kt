/*
 * Carries one side of a chat between Android components as a Parcelable: writeToParcel writes the
 * five fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order.
 */
package cn.lanvavik.app.ui.mine.message.vo

import android.os.Parcel
import android.os.Parcelable

/**
 * One side of a chat: who, with the portrait and badge its rows show.
 */
data class IMUser(val id: String, val name: String?, val portrait: String, val userFrom: String, val isIdentified: Boolean) : Parcelable {
    /**
     * The reads must keep writeToParcel's order; a null id, portrait or userFrom fails the !!
     * here, and isIdentified comes back true only for the int 1.
     */
    constructor(source: Parcel) : this(source.readString()!!, source.readString(), source.readString()!!, source.readString()!!, source.readInt() == 1)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(portrait)
        dest.writeString(userFrom)
        dest.writeInt(if (isIdentified) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IMUser> = object : Parcelable.Creator<IMUser> {
            override fun createFromParcel(source: Parcel) = IMUser(source)
            override fun newArray(size: Int): Array<IMUser?> = arrayOfNulls(size)
        }
    }
}
