package cn.lanvavik.app.data.dto.search

/** What SearchActivity looks for. */
object SearchResultType {
    const val TYPE_FIRST_COMPANY = 0
    const val TYPE_ONLY_COMPANY = 1
}
