package cn.lanvavik.app.ui.videoplay

/** Video kinds as VideoActivity's "videoType" extra carries them. */
object VideoVO {
    object Type {
        const val LIVE = 1
        const val COMPANY = 2
        const val COLUMN = 3
    }
}
