/*
 * Message body with no fields, for messages that carry no content.
 */
package cn.lanvavik.app.data.dto.message

class NoBody : IMBody
