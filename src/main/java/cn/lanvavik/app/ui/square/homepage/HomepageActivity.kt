package cn.lanvavik.app.ui.square.homepage

// SKELETON: placeholder so the tree compiles; replaced by the screen's real code.
class HomepageActivity : cn.lanvavik.app.common.LiveneeqActivity()
