package cn.lanvavik.app.data.dto

import com.google.gson.annotations.SerializedName

/**
 * The two NEEQ indexes of the data tab.
 */
data class DataHome(
        @SerializedName("component") val component: NeeqIndex,
        @SerializedName("market_making") val marketMaking: NeeqIndex
) {
    data class NeeqIndex(val name: String, val code: String, val price: String, val zde: String, val zdf: String)
}
