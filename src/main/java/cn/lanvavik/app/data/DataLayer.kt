package cn.lanvavik.app.data

/**
 * Whether the app runs against the development backend: the system property "app.dev" says so.
 */
object DataLayer {
    fun isDev(): Boolean = java.lang.Boolean.getBoolean("app.dev")
}
