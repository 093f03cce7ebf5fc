/*
 * Holds a status code and payload for a forwarded reply.
 */
package com.vallaria.net.websocket

class WebBodyInfo(var code: Int?, var data: Any?) {

}
