package cn.lanvavik.app.util

/**
 * The load-more row of a reversed list (the chat) sits at its top; LoadingMore drives it too.
 */
object HeaderLoadingMore {
    interface HeaderLoadingMoreAdapter {
        var hasMore: Boolean
    }
}
