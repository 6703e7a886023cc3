package cn.lanvavik.app.data.dto

/** Paging direction from a last id. */
enum class Direction { old, new }
