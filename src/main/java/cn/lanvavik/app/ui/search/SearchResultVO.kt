package cn.lanvavik.app.ui.search

data class SearchResultVO(
  var title: String,
  var module: String,
  var coverUlr: String,
  var subtitle: String,
  var type: Int = ITEM_ARTICLE,
  var data: Any? = null,
  var canShowAll: Boolean = true,
  var isVideo: Boolean = false
) {
  companion object {
    const val SECTION = 0 //板块
    const val ITEM_ARTICLE = 1
    /**
     * ITEM_COMPANY is 1 shl 1, which is 2, so the four type values run 0 to 3 without gaps.
     */
    const val ITEM_COMPANY = ITEM_ARTICLE.shl(1)
    const val ITEM_PEOPLE = 3
  }
}
