package cn.lanvavik.app.ui.videoplay

// SKELETON: placeholder so the tree compiles; replaced by the screen's real code.
class VideoActivity : cn.lanvavik.app.common.LiveneeqActivity()
