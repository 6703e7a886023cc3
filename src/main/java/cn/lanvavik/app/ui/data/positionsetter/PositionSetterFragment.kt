package cn.lanvavik.app.ui.data.positionsetter

// SKELETON: placeholder so the tree compiles; replaced by the screen's real code.
class PositionSetterFragment : cn.lanvavik.app.common.LiveneeqFragment() {
    override val layoutId = 0
}
