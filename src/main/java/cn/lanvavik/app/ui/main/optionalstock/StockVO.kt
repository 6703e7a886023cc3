package cn.lanvavik.app.ui.main.optionalstock

/** A watch-list row: "" as code means not listed; zdf starts with + or - when it moved. */
data class StockVO(val id: String, val name: String, val code: String, val nowPrice: String, val zdf: String)
