/*
 * Shows a one-field dialog. The confirm button passes the trimmed text to the listener set through
 * setListener and then closes the dialog. If no listener is set, confirm only closes the dialog.
 */
package com.vallaria.ui.view.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import cn.calmebex.yoyolib.R

/**
 * Asks for an activation code; confirm hands the trimmed code to the listener and closes the
 * dialog.
 */
class DlgInputCode : DialogFragment() {

    interface ActionActivateListener {
        fun onEventActivateCode(code: String)
    }

    /**
     * This field lives only in this instance. A dialog that the fragment manager re-creates starts
     * with it null until setListener is called again.
     */
    private var listener: ActionActivateListener? = null

    fun setListener(listener: ActionActivateListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.sdk_yoyolib_dlg_input_code, container, false)
        val etCode = view.findViewById<EditText>(R.id.etInputCode)
        view.findViewById<Button>(R.id.btnInputCodeConfirm).setOnClickListener {
            // Only surrounding whitespace is removed, so a blank entry arrives as an empty string.
            listener?.onEventActivateCode(etCode.text.toString().trim())
            dismiss()
        }
        return view
    }
}
