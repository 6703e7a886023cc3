package cn.lanvavik.app.event

/** Sent on RxBus when the watch list changed. */
class StarStockEvent
