package cn.lanvavik.app.ui.data.viewer

// SKELETON: placeholder so the tree compiles; replaced by the screen's real code.
class DataViewerActivity : cn.lanvavik.app.common.LiveneeqActivity()
