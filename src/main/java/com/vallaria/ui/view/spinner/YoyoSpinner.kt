/*
 * Keeps the entry array and the selected index in step with the text shown. setData resets the
 * selection to the first entry. A click opens a single-choice dialog with the current index
 * checked, and picking an entry calls setSelection and then the listener.
 */
package com.vallaria.ui.view.spinner

import android.app.AlertDialog
import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/**
 * Shows the selected entry; a click opens the list, and picking an entry selects it and tells
 * the listener. [setSelection] selects without telling it.
 */
class YoyoSpinner(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    interface OnItemSelectedListener {
        fun onItemSelected(pos: Int)
    }

    /**
     * This starts empty, so clicks do nothing until setData supplies entries.
     */
    private var data: Array<String> = emptyArray()
    private var selection = 0
    private var listener: OnItemSelectedListener? = null

    init {
        setOnClickListener { showList() }
    }

    fun setData(data: Array<String>) {
        this.data = data
        // With an empty array, index 0 is out of range: the text and the selection keep their old
        // values.
        setSelection(0)
    }

    fun setSelection(pos: Int) {
        // An out-of-range index is ignored silently. For example, 5 with three entries leaves the
        // previous choice in place.
        if (pos in data.indices) {
            selection = pos
            text = data[pos]
        }
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        this.listener = listener
    }

    private fun showList() {
        if (data.isEmpty()) return
        AlertDialog.Builder(context)
            .setSingleChoiceItems(data, selection) { dialog, which ->
                setSelection(which)
                // This runs after setSelection, so the listener already sees the new text and
                // index.
                listener?.onItemSelected(which)
                dialog.dismiss()
            }
            .show()
    }
}
