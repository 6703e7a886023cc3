/*
 * A user profile. UserModel also stores one whole in Hawk as the logged-in user, token included.
 */
package cn.lanvavik.app.data.dto

import com.google.gson.annotations.SerializedName

data class User(
        var id: String,
        var token: String?,
        var nickname: String,
        var realname: String,
        var avatar: String?,
        var position: String?,
        @SerializedName("company_name") var companyName: String?,
        @SerializedName("com_position") var comPosition: String?,
        @SerializedName("user_from") var userFrom: String?,
        @SerializedName("is_me_follow") var isMeFollow: Boolean,
        @SerializedName("is_him_follow_me") var isHimfollowMe: Boolean,
        var `abstract`: String?,
        @SerializedName("is_identified") private var identified: Boolean,
        var province: String? = null,
        var city: String? = null,
        var address: String? = null,
        /** The ids of the investment areas, joined with commas. */
        var sws: String? = null
) {
    /**
     * identified is private and has only this getter, so callers can read it but not set it; Gson
     * still fills it from is_identified.
     */
    fun isIdentified() = identified
}
