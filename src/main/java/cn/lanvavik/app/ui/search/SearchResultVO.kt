/*
 * Holds one search result entry; type takes a companion code and defaults to ITEM_ARTICLE.
 */
package cn.lanvavik.app.ui.search

data class SearchResultVO(
  var title: String,
  var module: String,
  var coverUrl: String,
  var subtitle: String,
  var type: Int = ITEM_ARTICLE,
  var data: Any? = null,
  var canShowAll: Boolean = true,
  var isVideo: Boolean = false
) {
  /**
   * Distinct Int codes for the type field.
   */
  companion object {
    const val SECTION = 0 //板块
    const val ITEM_ARTICLE = 1
    const val ITEM_COMPANY = 2
    const val ITEM_PEOPLE = 3
  }
}
