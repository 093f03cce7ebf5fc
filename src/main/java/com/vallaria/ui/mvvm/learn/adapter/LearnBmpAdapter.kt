/*
 * Shows learned images in a RecyclerView, where each row is a fifth of the screen height given to
 * setScreenHeight and has a delete button. The results list changes only through addData,
 * clearData or a delete click, and each change is followed by a full notifyDataSetChanged refresh.
 * A delete click removes the row here and asks the hosting LearnActivity to delete the image by
 * its md5. If the context is not a LearnActivity, the click does nothing.
 */
package com.vallaria.ui.mvvm.learn.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import cn.calmebex.yoyolib.R
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.vallaria.ui.bean.LearnBean
import com.vallaria.ui.mvvm.learn.LearnActivity
import com.vallaria.yoyobase.log.logI
import com.vallaria.yoyobase.utils.ext.dp
import com.vallaria.yoyobase.utils.ext.invalid
import com.vallaria.yoyobase.utils.ext.load
import com.vallaria.yoyobase.utils.ext.setOnDebouncedClickListener
import com.vallaria.yoyobase.utils.ext.shapeBackground
import com.vallaria.yoyobase.utils.ext.shortToast

class LearnBmpAdapter(val context: Context) : RecyclerView.Adapter<LearnBmpAdapter.SaleResultAdapterHolder>() {


    private var results: MutableList<LearnBean> = listOf<LearnBean>().toMutableList()
    /**
     * Stays 0 until setScreenHeight is called, and until then rows are bound with a height of 0.
     */
    private var height = 0
    fun setScreenHeight(h: Int) {
        this.height = h
    }

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): SaleResultAdapterHolder {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.sdk_yoyolib_item_learn_bmp, parent, false)
        return SaleResultAdapterHolder(view)
    }



    override fun getItemCount(): Int {
        return this.results.size
    }

    override fun onBindViewHolder(holder: SaleResultAdapterHolder, positionIndex: Int) {
        // The bean is read at adapterPosition, while a delete click removes the item at
        // positionIndex as captured when the row was bound.
        holder.adapterPosition.let {
            val bean = this.results[it]
            // Multiplying before dividing keeps integer precision; for example, a height of 1920
            // gives 1920*20/100 = 384 px.
            holder.itemView.layoutParams.height = this.height * (20) / 100
            (holder.imageIv).load(bean.fileName, Int.invalid(), 200, 215, transitionOptions = DrawableTransitionOptions.withCrossFade())
            (holder.item).setBackground(holder.item.shapeBackground(corners = 10.dp))
            holder.btnDel.setOnDebouncedClickListener {
                if (context is LearnActivity) {
                    // The row is removed before the activity is told to delete the image, and the
                    // whole list is then refreshed.
                    this.results.removeAt(positionIndex)
                    context.delLearnImg(bean.md5)
                    "删除成功!".shortToast()
                    this.notifyDataSetChanged()
                }
            }
        }

    }

    /**
     * Looks up the row's views once, when the row is inflated, so binding does not search the
     * layout again.
     */
    class SaleResultAdapterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageIv: ImageView = itemView.findViewById(R.id.imageIv)
        val btnDel: ImageView = itemView.findViewById(R.id.btnDel)
        val item: FrameLayout = itemView.findViewById(R.id.item)
    }

    /**
     * Empties the list and refreshes every row.
     */
    fun clearData() {
        this.results.clear()
        " results   === ${results.size}${"  清除数据 "}".logI()
        this.notifyDataSetChanged()
    }

    /**
     * Appends to the end of the list, then refreshes the whole list rather than inserting a single
     * row.
     */
    fun addData(info: LearnBean) {
        this.results.add(info)
        " results   === ${results.size} ".logI()
        this.notifyDataSetChanged()
    }


}
