package cn.lanvavik.app.data.dto.message

import com.google.gson.annotations.SerializedName

data class ImageBody(var image: String) : IMBody

/**
 * A user's business card.
 */
data class CardBody(
        var avatar: String?,
        var realname: String?,
        var nickname: String?,
        @SerializedName("company_name") var companyName: String?,
        var position: String?,
        @SerializedName("user_id") var userId: String,
        @SerializedName("user_from") var userFrom: String
) : IMBody {
    fun renderJobTitle(): String = "${companyName ?: ""} ${position ?: ""}".trim()
}

/**
 * A request to be identified; status 0 waits, 1 passed, 2 rejected.
 */
data class AuthBody(
        var title: String,
        var photo: String?,
        var status: Int,
        @SerializedName("users_id") var usersId: String,
        @SerializedName("auth_id") var authId: String
) : IMBody

/**
 * A company with its latest price (newest), change percent (pchg) and change (chg).
 */
data class CompanyBody(
        var id: String,
        var name: String,
        var code: String,
        var newest: String?,
        var pchg: String?,
        var chg: String?,
        var logo: String?
) : IMBody
