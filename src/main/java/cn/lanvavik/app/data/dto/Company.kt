/*
 * A company passed between screens as a Parcel of four strings, with its section nested inside as
 * a Category parcelable.
 */
package cn.lanvavik.app.data.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A company; an empty code means it is not listed.
 */
data class Company(
        val id: String,
        val name: String,
        @SerializedName("full_name") val fullName: String,
        val code: String,
        val category: Category
) : Parcelable {
    /**
     * Fields are read back in exactly the order writeToParcel writes them. Each !! throws if a
     * string or the category comes back null, so every field must have been written non-null.
     */
    constructor(source: Parcel) : this(source.readString()!!, source.readString()!!, source.readString()!!,
            source.readString()!!, source.readParcelable<Category>(Category::class.java.classLoader)!!)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(fullName)
        dest.writeString(code)
        // The category is written through its own writeToParcel. When it is read back, Category's
        // class loader is passed so its CREATOR can be found.
        dest.writeParcelable(category, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Company> = object : Parcelable.Creator<Company> {
            override fun createFromParcel(source: Parcel) = Company(source)
            override fun newArray(size: Int): Array<Company?> = arrayOfNulls(size)
        }
    }
}
