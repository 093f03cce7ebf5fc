/*
 * Pairs one address string with a type tag, both nullable and mutable.
 */
package com.vallaria.ui.bean.request

import java.io.Serializable

class MacAddressRequest(var mac_address: String?, var mac_type: String?):Serializable
