/*
 * Carries a company search hit between screens as a Parcel of four strings.
 */
package cn.lanvavik.app.data.dto

import android.os.Parcel
import android.os.Parcelable

/**
 * A company as the identification search finds it; "" as id means a name typed by the user.
 */
data class InvestCom(val id: String, val name: String, val code: String, val industry: String) : Parcelable {
    /**
     * The order must match writeToParcel: id, name, code, industry. A null string read back throws
     * through !!, so all four must be written non-null.
     */
    constructor(source: Parcel) : this(source.readString()!!, source.readString()!!, source.readString()!!, source.readString()!!)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(code)
        dest.writeString(industry)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InvestCom> = object : Parcelable.Creator<InvestCom> {
            override fun createFromParcel(source: Parcel) = InvestCom(source)
            override fun newArray(size: Int): Array<InvestCom?> = arrayOfNulls(size)
        }
    }
}
