package cn.lanvavik.app.ui.videoplay

import android.net.Uri
import android.os.Bundle
import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqActivity
import cn.lanvavik.app.common.LiveneeqPresenter
import cn.lanvavik.app.data.service.NetworkService
import cn.lanvavik.app.data.service.unwrap
import cn.nekocode.kotgo.component.presentation.Presenter
import kotlinx.android.synthetic.main.activity_video.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

/**
 * Plays the video named by the extras "videoId" and "videoType" (a VideoVO.Type), with its title.
 */
class VideoActivity : LiveneeqActivity(), Presenter.BaseViewInterface {

    val presenter = LiveneeqPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        returnButton.onClick { finish() }
        val type = intent.getIntExtra("videoType", VideoVO.Type.COMPANY)
        presenter.bind(unwrap(NetworkService.stockApi.video(intent.getStringExtra("videoId") ?: "", type))).subscribe({
            titleText.text = it.title
            videoView.setVideoURI(Uri.parse(it.url))
            videoView.start()
        }, {
            toast("视频加载失败,请稍后再试")
        })
    }
}
