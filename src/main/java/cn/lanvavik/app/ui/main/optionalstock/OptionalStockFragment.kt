package cn.lanvavik.app.ui.main.optionalstock

// SKELETON: placeholder so the tree compiles; replaced by the screen's real code.
class OptionalStockFragment : cn.lanvavik.app.common.LiveneeqFragment() {
    override val layoutId = 0
    fun scrollToTop() {}
}
