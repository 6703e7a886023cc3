package cn.lanvavik.app

/**
 * Addresses of the backend. The system properties "app.api" and "app.hybrid" override them, so a run
 * can point the app at another server (the tests and the start point it at the backend stand-in).
 */
object AppConfig {
    val API_HOST: String = System.getProperty("app.api") ?: "https://api.lanvavik.example/v1/"
    val HYBRID_HOST: String = System.getProperty("app.hybrid") ?: "https://hybrid.lanvavik.example"
}
