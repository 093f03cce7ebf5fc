/*
 * A RecyclerView adapter that shows a grid of learned items, each cell with code, name, price and
 * either a local image or a text label. addData replaces the list and sets the mode: in search
 * mode a tap reports the item to the listener and the delete button is hidden; otherwise the
 * delete button removes the item and reports it. setScreenHeight should be called before binding,
 * because each cell's height is derived from it and defaults to 0.
 */
package com.vallaria.ui.mvvm.learn.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.calmebex.yoyolib.R
import cn.calmebex.yoyolib.core.aidl.YoYoItemInfo
import cn.calmebex.yoyolib.utils.YoyoFileUtils
import com.blankj.utilcode.util.AdaptScreenUtils
import com.blankj.utilcode.util.FileUtils
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.vallaria.yoyobase.log.SLogUtils
import com.vallaria.yoyobase.utils.ext.dp
import com.vallaria.yoyobase.utils.ext.empty
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import com.vallaria.yoyobase.utils.ext.getResColor
import com.vallaria.yoyobase.utils.ext.gone
import com.vallaria.yoyobase.utils.ext.invalid
import com.vallaria.yoyobase.utils.ext.load
import com.vallaria.yoyobase.utils.ext.setOnDebouncedClickListener
import com.vallaria.yoyobase.utils.ext.shapeBackground
import com.vallaria.yoyobase.utils.ext.shapeBackground2
import com.vallaria.yoyobase.utils.ext.visible

/**
 * 学习结果列表
 *
 */
class LearnGridAdapter(val context: Context) : RecyclerView.Adapter<LearnGridAdapter.SaleResultAdapterHolder>() {

    /**
     * Owned by the adapter: addData copies into it and the delete button removes from it.
     */
    private var results = mutableListOf<YoYoItemInfo>()
    private var height = 0

    /**
     * True means search mode (clicks forwarded, no delete); false means edit mode (delete shown,
     * clicks ignored).
     */
    private var isSearchLearn = true

    /**
     * Returns the same count as getItemCount.
     */
    fun getResultsItem() = results.size

    private var onLearnGridListener: OnLearnGridListener? = null
    fun setOnLearnGridListener(listener: OnLearnGridListener) {
        onLearnGridListener = listener
    }

    fun setScreenHeight(h: Int) {
        height = h
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SaleResultAdapterHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.sdk_yoyolib_item_result, parent, false)
        return SaleResultAdapterHolder(view)
    }

    override fun getItemCount(): Int {
        return results.size
    }

    override fun onBindViewHolder(holder: SaleResultAdapterHolder, positionIndex: Int) {

        holder.item.background = holder.item.shapeBackground(
            radius = 10.dp,
            backgroundColor = holder.item.getResColor(R.color.sdk_yoyo_color_ffffff)
        )

        val index = holder.adapterPosition
        val resultItem = results[index]
        // An empty or null name only hides the cell; the other views keep whatever a previous bind
        // left in them.
        if (resultItem.itemName.isNullOrEmpty()) {
            holder.itemView.gone()
        } else {
            holder.tv_item_code.textSize = AdaptScreenUtils.pt2Px(28f).toFloat()
            holder.tv_item_code.background = holder.tv_item_code.shapeBackground2(
                radii = floatArrayOf(10f, 10f, 10f, 10f, 0f, 0f, 0f, 0f),
                backgroundColor = holder.tv_item_code.getResColor(R.color.sdk_yoyo_color_2dbd9b)
            )

            holder.tv_label.background = holder.tv_label.shapeBackground(
                radius = 10.dp,
                backgroundColor = holder.tv_label.getResColor(R.color.sdk_yoyo_color_1220d9c4)
            )
            holder.itemView.visible()
            // The cell takes 26% of the screen height with integer division, e.g. 1920 gives 1920
            // * 26 / 100 = 499.
            holder.itemView.layoutParams.height = height * 26 / 100

            var itemName = resultItem.itemName ?: String.empty()
            // Names over 5 characters get smaller text, and names over 7 get a line break after
            // the seventh character, e.g. "ABCDEFGHIJ" becomes "ABCDEFG\nHIJ".
            if (itemName.length > 5) {
                holder.tv_label.textSize = AdaptScreenUtils.pt2Px(28f).toFloat()
                holder.tv_item_name.textSize = AdaptScreenUtils.pt2Px(20f).toFloat()
                if (itemName.length > 7) {
                    itemName = itemName.replace(itemName.substring(0, 7), itemName.substring(0, 7) + "\n")
                }
            } else {
                holder.tv_label.textSize = AdaptScreenUtils.pt2Px(32f).toFloat()
                holder.tv_item_name.textSize = AdaptScreenUtils.pt2Px(22f).toFloat()
            }

            holder.tv_item_name.text = itemName

            holder.tv_item_code.text = resultItem.plu

            // Unit type code 0 is priced per kilogram; every other code is priced per piece.
            if (resultItem.unitType.code == 0) {
                holder.tv_item_price.text = String.format("%s元/kg", priceFormat(resultItem.unitPrice))
            } else {
                holder.tv_item_price.text = String.format("%s元/个", priceFormat(resultItem.unitPrice))
            }

            holder.tv_item_name.visible()
            // The label always gets the full name without the inserted line break.
            holder.tv_label.text = resultItem.itemName ?: String.empty()
            val imagePath = YoyoFileUtils.getLocalImageUrl(resultItem.tupian.getOrEmpty())

            // The image is shown only when the local path is non-empty and the file exists;
            // otherwise the label shows the name, and the name text set visible above is hidden
            // again.
            if (imagePath.isNotEmpty()) {
                if (FileUtils.isFileExists(imagePath)) {
                    holder.iv_image.visible()
                    holder.tv_label.gone()
                    holder.tv_item_name.visible()
                    holder.iv_image.load(
                        imagePath,
                        Int.invalid(),
                        transitionOptions = DrawableTransitionOptions.withCrossFade()
                    )
                } else {
                    holder.iv_image.gone()
                    holder.tv_label.visible()
                    holder.tv_item_name.gone()
                }
            } else {
                holder.iv_image.gone()
                holder.tv_label.visible()
                holder.tv_item_name.gone()
            }
            // The click listener is replaced on each bind and checks the mode at click time, so a
            // mode change from addData takes effect after the rebind it triggers.
            holder.itemView.setOnDebouncedClickListener {
                if (isSearchLearn) {
                    onLearnGridListener?.onResultItemClick(resultItem)
                    notifyDataSetChanged()
                }
            }

            if (isSearchLearn) {
                holder.delBtn.gone()
            } else {
                holder.delBtn.visible()
                // Removes the entry from the list before notifying the listener, then redraws
                // every cell.
                holder.delBtn.setOnDebouncedClickListener {
                    if (!isSearchLearn) {
                        results.removeAt(positionIndex)
                        onLearnGridListener?.onResultDelItemClick(resultItem)
                        notifyDataSetChanged()
                    }
                }
            }
        }


    }

    /**
     * The price is in hundredths and split into whole and fractional parts, e.g. 1205 gives
     * "12.05" and 7 gives "0.07".
     */
    private fun priceFormat(price: Int): String {
        val yuan = price / 100
        val fen = price % 100
        return "$yuan.${fen.toString().padStart(2, '0')}"
    }

    /**
     * Replaces the current list rather than appending, and defaults to search mode.
     */
    fun addData(searchResults: List<YoYoItemInfo>, isSearchLearn: Boolean = true) {
        results.clear()
        results.addAll(searchResults)
        this.isSearchLearn = isSearchLearn
        SLogUtils.e(" results   === ${results.size}  , searchResults  === ${searchResults.size}")
        notifyDataSetChanged()
    }

    /**
     * Looks up each child view once per holder so binding does not search the layout again.
     */
    class SaleResultAdapterHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv_image: ImageView = itemView.findViewById(R.id.iv_image)
        val tv_item_name: TextView = itemView.findViewById(R.id.tv_item_name)
        val tv_item_code: TextView = itemView.findViewById(R.id.tv_item_code)
        val tv_label: TextView = itemView.findViewById(R.id.tv_label)
        val tv_item_price: TextView = itemView.findViewById(R.id.tv_item_price)
        val item: View = itemView.findViewById(R.id.item)
        val delBtn: View = itemView.findViewById(R.id.delBtn)
    }

    /**
     * Callbacks for a tap in search mode and for a delete in edit mode.
     */
    interface OnLearnGridListener {
        fun onResultItemClick(item: YoYoItemInfo)
        fun onResultDelItemClick(item: YoYoItemInfo)
    }
}
