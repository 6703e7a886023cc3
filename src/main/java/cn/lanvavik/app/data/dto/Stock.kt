package cn.lanvavik.app.data.dto

/**
 * A row of a stock list or of the watch list; fields are the columns of a data table.
 */
data class Stock(
        val company_id: String?,
        val name: String?,
        val company_code: String?,
        val price: String?,
        val zdf: String?,
        val fields: List<StockField>?
)
