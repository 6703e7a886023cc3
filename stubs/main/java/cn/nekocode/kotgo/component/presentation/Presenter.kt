// Stand-in for kotgo's Presenter (not served): the base the project's LiveneeqPresenter extends.
// It keeps no `view` property: LiveneeqPresenter declares its own.
package cn.nekocode.kotgo.component.presentation

abstract class Presenter(view: BaseViewInterface) {
    /** Marker for the views a presenter serves. */
    interface BaseViewInterface
}
