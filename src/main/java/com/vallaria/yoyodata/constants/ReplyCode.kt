/*
 * The codes a Reply carries to tell the host how a call ended.
 */
package com.vallaria.yoyodata.constants

enum class ReplyCode {
    Success,
    ErrParams,
    ErrNotInit,
    ErrNotInitSo,
    ErrCamera,
    Unknown,
    ErrNotActivate,
    ErrActivateStatusExpire
}
