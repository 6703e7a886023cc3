/*
 * Pairs a stock field name with a value that may be null.
 */
package cn.lanvavik.app.data.dto

data class StockField(
    val name: String,
    val value: String?
)
