/*
 * Presents a feed of Twitter items to a view and forwards the user's follow, like, unlike, comment
 * and report actions. Each action method builds a request from SquareModel or UserModel, passes it
 * through bind from LiveneeqPresenter, and subscribes. On success it calls the matching
 * ViewInterface callback. On failure it calls view.onError with a fixed message. Refresh and
 * load-more both feed the result count to checkLoadMore, which switches paging on the view.
 */
package cn.lanvavik.app.ui.main.square

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.app.common.LiveneeqPresenter
import cn.lanvavik.app.data.dto.Twitter
import cn.lanvavik.app.data.exception.ApiException
import cn.lanvavik.app.data.model.SquareModel
import cn.lanvavik.app.data.model.UserModel
import timber.log.Timber

/**
 * The view is handed in at construction and receives every result.
 */
class TwitterPresenter(override val view: ViewInterface) : LiveneeqPresenter(view) {
  interface ViewInterface : Presenter.BaseViewInterface {

    fun refreshTwitters(twitters: List<Twitter>)

    fun loadMoreTwitters(twitters: List<Twitter>)

    fun onFollowSucc(id: String)

    fun onFollowFail()

    fun onUnLikeSucc(id: String)

    fun onLikeSucc(id: String)

    fun commentSucc(id: String)

    fun accuseSucc()

    fun onError(msg: String)

    fun enableLoadmore(isEnable: Boolean)
  }

  /**
   * The request has isRefresh true by default, and the page goes to view.refreshTwitters. A null
   * response or a null list is treated as empty.
   */
  fun refreshTwitters(orderType: String, lastId: String? = null, lastHot: String? = null, limit: String, isRefresh: Boolean = true) {
    bind(SquareModel.listTwitters(
        orderType,
        lastId,
        lastHot,
        limit,
        isRefresh
    ))
        .subscribe({
          // This runs before the list is delivered. Zero items disables load-more, and any
          // positive count enables it.
          checkLoadMore(it?.twitters?.size ?: 0)
          view.refreshTwitters(it?.twitters ?: emptyList())
        }, {
          // ApiException failures log the server code and message. Any other failure logs the
          // throwable itself.
          if (it is ApiException) {
            Timber.e(" -服务器返回-- " + " " + it.code + "   " + it.msg)
            view.onError("服务器错误")
          } else {
            Timber.e(it, "")
            view.onError("未知错误")

          }
        })
  }

  /**
   * The request is the same as for a refresh, but isRefresh defaults to false and the page goes to
   * view.loadMoreTwitters.
   */
  fun loadMoreTwitters(orderType: String, lastId: String? = null, lastHot: String? = null, limit: String, isRefresh: Boolean = false) {
    bind(SquareModel.listTwitters(
        orderType,
        lastId,
        lastHot,
        limit,
        isRefresh
    ))
        .subscribe({
          checkLoadMore(it?.twitters?.size ?: 0)
          view.loadMoreTwitters(it?.twitters ?: emptyList())
        }, {
          if (it is ApiException) {
            Timber.e(" -服务器返回-- " + " " + it.code + "   " + it.msg)
            view.onError("服务器错误")
          } else {
            Timber.e(it, "")
            view.onError("未知错误")

          }
        })
  }


  fun followPerson(id: String, userFrom: String) {
    bind(UserModel.followUser(
        id,
        userFrom
    )).subscribe({
      view.onFollowSucc(id)
    }, {
      it.printStackTrace()
      // The view always gets onFollowFail followed by the same onError message, whatever the
      // exception type.
      if (it is ApiException) {
        view.onFollowFail()
        view.onError("发生未知错误,请稍后再试!")
      } else {
        view.onFollowFail()
        view.onError("发生未知错误,请稍后再试!")

      }
    })
  }

  fun likeTwitter(id: String) {
    bind(SquareModel.praiseTwitter(
        id
    )).subscribe({
      // The id is echoed back so the view can mark that item.
      view.onLikeSucc(id)
    }, {
      if (it is ApiException) {
        view.onError("发生未知错误,请稍后再试!")
      } else {
        view.onError("发生未知错误,请稍后再试!")
      }
    })
  }

  fun unLikeTwitter(id: String) {
    bind(SquareModel.unPraiseTwitter(
        id
    )).subscribe({
      view.onUnLikeSucc(id)
    }, {
      if (it is ApiException) {
        view.onError("发生未知错误,请稍后再试!")
      } else {
        view.onError("发生未知错误,请稍后再试!")
      }
    })
  }

  fun commentOnTwitter(id: String, content: String, parentId: String) {
    bind(SquareModel.commentOnTwitter(
        id,
        content,
        parentId)).subscribe({
      view.commentSucc(id)
    }, {
      if (it is ApiException) {
        view.onError("发生未知错误,请稍后再试!")
      } else {
        view.onError("发生未知错误,请稍后再试!")
      }
    })
  }

  fun accuseTwitter(id: String, content: String) {
    bind(SquareModel.accuseTwitter(
        id,
        content)
    ).subscribe({
      view.accuseSucc()
    }, {
      if (it is ApiException) {
        view.onError("发生未知错误,请稍后再试!")
      } else {
        view.onError("发生未知错误,请稍后再试!")
      }
    })
  }

  /**
   * Only an empty page stops paging. With limit "20", a page of 3 items still enables load-more,
   * and the next empty page disables it.
   */
  fun checkLoadMore(count: Int) {
    if (count > 0) {
      view.enableLoadmore(true)
    } else {
      view.enableLoadmore(false)
    }
  }


}
