package cn.lanvavik.app.ui.push

/**
 * Unread counts per contact id; "" counts the square notices.
 */
object UnreadMessages {
    private val counts = HashMap<String, Int>()

    @Synchronized
    fun add(key: String) {
        counts[key] = count(key) + 1
    }

    @Synchronized
    fun count(key: String): Int = counts[key] ?: 0

    @Synchronized
    fun remove(key: String) {
        counts.remove(key)
    }

    @Synchronized
    fun clear() = counts.clear()
}
