/*
 * Message body that holds a single string of text content.
 */
package cn.lanvavik.app.data.dto.message

data class TextBody(var text: String) : IMBody
