/*
 * Models one post read by Gson, with each SerializedName mapping a JSON key to a Kotlin property.
 * A post can hold its parent post and a list of sibling posts of the same type, so one response
 * can nest posts. The companion object holds numeric type constants and the TwitterData wrapper
 * for a page of posts with a count.
 */
package cn.lanvavik.app.data.dto

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class Twitter(var id: String,
                   @SerializedName("user_id") var userId: String,
                   @SerializedName("twitter_type") var type: String,
                   var hot: String,
                   @SerializedName("parent_id") var parentId: String,
                   var content: String,
                   var status: String,
                   @SerializedName("created_at") var date: String,
                   @SerializedName("liked_count") var praisedCount: Int,
                   @SerializedName("comments_count") var commentCount: Int,
                   @SerializedName("forward_count") var forwardCount: Int,
                   @SerializedName("is_me_liked") var isMeLiked: Boolean,
                   @SerializedName("also_liked_users") var whoPraised: ArrayList<User>?,
                   @SerializedName("user") var author: User,
                   @SerializedName("parent_twitter") var parentTwitter: Twitter?,
                   @SerializedName("brother_twitters") var brotherTwitter: ArrayList<Twitter>?
) {
    companion object {
        /**
         * These constants are Int values, while the type property holds a String.
         */
        val TYPE_ORIGINAL = 1
        val TYPE_FORWARD = 2
        val TYPE_PRAISED = 3

        data class TwitterData(
            @SerializedName("new_count") var newCount: String,
            @SerializedName("twitters") var twitters: List<Twitter>
        )
    }
}
