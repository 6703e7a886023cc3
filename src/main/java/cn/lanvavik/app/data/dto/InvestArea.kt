/*
 * Carries an investment area's id and name as a Parcelable. writeToParcel writes it, and CREATOR
 * rebuilds it through the Parcel constructor.
 */
package cn.lanvavik.app.data.dto

import android.os.Parcel
import android.os.Parcelable

data class InvestArea(
    var id:String,
    var name:String
):Parcelable{
    /**
     * Reads id then name, the same order writeToParcel writes them, so changing one order without
     * the other swaps the values.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(id)
        dest?.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InvestArea> = object : Parcelable.Creator<InvestArea> {
            override fun createFromParcel(source: Parcel): InvestArea {
                return InvestArea(source)
            }

            override fun newArray(size: Int): Array<InvestArea?> {
                return arrayOfNulls(size)
            }
        }
    }
}
