/*
 * Runs the two network steps for PostActivity and reports each result back through ViewInterface.
 * An image is converted to bytes and uploaded, and its URL goes to onUploadFinished. Posting sends
 * the finished content string. Either step reports null to the view when it fails.
 */
package cn.lanvavik.app.ui.square

import android.graphics.Bitmap

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.app.common.LiveneeqPresenter
import cn.lanvavik.app.data.dto.Twitter
import cn.lanvavik.app.data.model.SquareModel
import cn.lanvavik.app.data.model.UserModel
import cn.lanvavik.app.util.PhotoTaker

import rx.Observable
import rx.schedulers.Schedulers

class PostPresenter(override val view: ViewInterface) : LiveneeqPresenter(view) {
    /**
     * subscribeOn(io) runs both the bitmap-to-bytes conversion and the upload off the calling
     * thread.
     */
    fun uploadImage(image: Bitmap) {
        bind(Observable.just(image)
                .map {
                    PhotoTaker.bitmap2Bytes(it)
                }
                .flatMap {
                    UserModel.uploadImage(it)
                }
                .subscribeOn(Schedulers.io()))
                .subscribe(
                        { view.onUploadFinished(it.url) },
                        {
                            it.printStackTrace()
                            // Null tells the view the upload failed, so it dismisses its dialog
                            // instead of posting.
                            view.onUploadFinished(null)
                        }
                )
    }

    fun post(content: String, parentId: String? = null) {
        // parentId defaults to null; PostActivity never passes one.
        bind(SquareModel.postTwitter(content, parentId))
                .subscribe(
                        { view.onPostFinished(it) },
                        {
                            it.printStackTrace()
                            view.onPostFinished(null)
                        }
                )
    }

    interface ViewInterface : Presenter.BaseViewInterface {
        fun onPostFinished(twitter: Twitter?)
        fun onUploadFinished(url: String?)
    }
}
