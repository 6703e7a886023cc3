/*
 * Message body for a news item with id, title, banner and summary.
 */
package cn.lanvavik.app.data.dto.message

data class NewsBody(
    var id: String,
    var title: String,
    var banner: String,
    var summary: String
) : IMBody
