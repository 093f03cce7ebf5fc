/*
 * Shows goods items in a RecyclerView, one row each with name, PLU, price, sale status, study
 * status and a photo. Rows are built from a private list, which the constructor and updateData
 * fill. Binding a row sets its text and image and sets its click handlers, which capture that
 * row's item. The checkbox flips the item's own isCheck flag, so the state survives view
 * recycling, and it tells the registered listener whether every item is now checked.
 */
package com.vallaria.ui.mvvm.goods.adapter

import android.content.Context
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.calmebex.yoyolib.R
import cn.calmebex.yoyolib.core.aidl.YoYoItemInfo
import cn.calmebex.yoyolib.utils.YoyoFileUtils

import com.blankj.utilcode.util.FileUtils
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.vallaria.ui.mvvm.learn.LearnActivity
import com.vallaria.yoyobase.log.logE
import com.vallaria.yoyobase.utils.ext.load
import com.vallaria.yoyobase.utils.ext.getResColor
import com.vallaria.yoyobase.utils.ext.setOnDebouncedClickListener
import com.vallaria.yoyobase.utils.ext.invalid
import com.vallaria.yoyobase.utils.ext.getOrEmpty

/**
 * 商品的适配器
 */
class GoodsAdapter(private val context: Context, list: List<YoYoItemInfo>?) :
    RecyclerView.Adapter<GoodsAdapter.ResultHolder>() {


    /**
     * Only the constructor and updateData fill this copy, so clearing it never changes the
     * caller's list.
     */
    private val list = mutableListOf<YoYoItemInfo>()

    // 勾选状态变化时，回调是否已全部勾选
    private var stateChangeListener: ((isAllChecked: Boolean) -> Unit)? = null

    init {
        // A null list leaves the adapter empty.
        list?.let { this.list.addAll(it) }
        notifyDataSetChanged()
    }

    /**
     * Holds the views of one sdk_yoyolib_item_goods row so binding skips repeated lookups.
     */
    class ResultHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivCheck: AppCompatCheckBox = itemView.findViewById(R.id.ivCheck)
        var tvName: TextView = itemView.findViewById(R.id.tvName)
        var tvPlu: TextView = itemView.findViewById(R.id.tvPlu)
        var tvPrice: TextView = itemView.findViewById(R.id.tvPrice)
        var tvStatus: TextView = itemView.findViewById(R.id.tvStatus)
        var tvStudyStatus: TextView = itemView.findViewById(R.id.tvStudyStatus)
        var ivPhoto: ImageView = itemView.findViewById(R.id.ivPhoto)
        var tvStartStudy: TextView = itemView.findViewById(R.id.tvStartStudy)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ResultHolder {
        val inflate = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.sdk_yoyolib_item_goods, viewGroup, false)
        return ResultHolder(inflate)
    }

    override fun onBindViewHolder(resultHolder: ResultHolder, position: Int) {

        // Positions outside the current list leave the row as it was.
        if (list.isEmpty() || list.size <= position) return
        val itemInfo = list.getOrNull(position)
        itemInfo?.let { info ->
            resultHolder.apply {
                tvName.text = info.itemName

                //图片
                if (info.tupian.isNullOrEmpty()) {
                    resultHolder.ivPhoto.load(
                        R.mipmap.sdk_yoyo_icon_yoyo11,
                        Int.invalid,
                        transitionOptions = DrawableTransitionOptions.withCrossFade()
                    )
                } else {
                    var path = YoyoFileUtils.getLocalImageUrl(info.tupian.getOrEmpty())
                    if (path.isNotEmpty()) {
                        if (FileUtils.isFileExists(path)) {
                            resultHolder.ivPhoto.load(
                                path,
                                Int.invalid,
                                transitionOptions = DrawableTransitionOptions.withCrossFade()
                            )
                        } else {
                            resultHolder.ivPhoto.load(
                                R.mipmap.sdk_yoyo_icon_yoyo11,
                                Int.invalid,
                                transitionOptions = DrawableTransitionOptions.withCrossFade()
                            )
                        }
                    } else {
                        resultHolder.ivPhoto.load(
                            R.mipmap.sdk_yoyo_icon_yoyo11,
                            Int.invalid,
                            transitionOptions = DrawableTransitionOptions.withCrossFade()
                        )
                    }
                }

                tvPlu.text = info.plu
                // A unit code of 0 gives a price per kg. Any other code gives a price per piece.
                val format = if (info.unitType.code == 0) {
                    String.format("%s元/kg", priceFormat(info.unitPrice))
                } else {
                    String.format("%s元/个", priceFormat(info.unitPrice))
                }
                tvPrice.text = format

                tvStatus.apply {
                    // The checks run in this order, so a locked item shows as locked even when it
                    // is also off sale, e.g. isLock=1 with isOn=0. Any other pair not matched
                    // above is logged and shown as on sale.
                    if (info.isLock == 0 && info.isOn == 1) {
                        this.text = "在售中"
                        this.setTextColor(getResColor(R.color.sdk_yoyo_color_5dba9d))
                    } else if (info.isLock == 1) {
                        this.text = "已锁定"
                        this.setTextColor(getResColor(R.color.sdk_yoyo_color_eb7179))
                    } else if (info.isOn == 0) {
                        this.text = "已下架"
                        this.setTextColor(getResColor(R.color.sdk_yoyo_color_faad14))
                    } else {
                        logE("isLock:${info.isLock}----ison:${info.isOn}")
                        this.text = "在售中"
                        this.setTextColor(getResColor(R.color.sdk_yoyo_color_5dba9d))
                    }
                }

                // 学习状态，每次绑定重置为未学习
                resultHolder.tvStudyStatus.text = "未学习"

                // The handler is set again on each bind so a recycled row opens its current item,
                // not the item it showed before.
                resultHolder.tvStartStudy.setOnDebouncedClickListener {
                    LearnActivity.startLearnMode(context,info)
                }

                resultHolder.ivCheck.apply {
                    // A tap flips both the box and the item's flag, taking the flag as the source
                    // of truth.
                    setOnDebouncedClickListener {
                        if (info.isCheck) {
                            isChecked = false
                            info.isCheck = false
                        } else {
                            isChecked = true
                            info.isCheck = true
                        }

                        // 遍历所有状态，统计当前状态
                        var checkBalance = 0
                        list.forEach {
                            if (it.isCheck) checkBalance += 1 else checkBalance -= 1
                        }
                        stateChangeListener?.invoke(checkBalance == list.size)
                    }

                    // Restores the box from the item flag, because a recycled view may still show
                    // the previous item's state.
                    isChecked = info.isCheck
                }

            }
        }

    }

    /**
     * The price is in hundredths and the remainder is padded to two digits, e.g. 1234 gives
     * "12.34" and 5 gives "0.05".
     */
    private fun priceFormat(price: Int): String {
        val realPrice = price / 100
        val smallPrice = price % 100
        return "$realPrice.${smallPrice.toString().padStart(2, '0')}"
    }

    override fun getItemCount(): Int = list.size

    // 更新数据
    fun updateData(list: List<YoYoItemInfo>?) {
        this.list.clear()
        list?.let { this.list.addAll(it) }
        notifyDataSetChanged()
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one.
     */
    fun setOnChangeListener(stateChangeListener: (isAllChecked: Boolean) -> Unit) {
        this.stateChangeListener = stateChangeListener
    }


}
