package com.vallaria.ui.mvvm.learn

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Context
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.calmebex.yoyolib.R
import cn.calmebex.yoyolib.core.aidl.YoYoItemInfo
import cn.calmebex.yoyolib.utils.DictionaryUtil
import com.vallaria.base.AppActivity
import com.vallaria.ui.bean.AIRawBean
import com.vallaria.ui.bean.LearnBean
import com.vallaria.ui.mvvm.learn.adapter.LearnBmpAdapter
import com.vallaria.ui.mvvm.learn.adapter.LearnGridAdapter
import com.vallaria.ui.mvvm.learn.callback.IMainLearnView
import com.vallaria.ui.mvvm.search.SCPinyinLearnFragment
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import com.vallaria.yoyobase.utils.ext.setOnDebouncedClickListener
import com.vallaria.yoyobase.utils.ext.shortToast

/**
 * The SDK's study screen (YoYoUtils.startYoYoActivity STUDY, or [startLearnMode] for one item).
 * The keypad writes the search key; its matches are listed, and a tap chooses the item to learn.
 * Capture adds a recognition and its picture; save learns every captured recognition for the
 * chosen item. The chosen item is listed alone with a delete button that deletes its learned data.
 */
class LearnActivity : AppActivity(), IMainLearnView {

    companion object {
        private const val EXTRA_ITEM = "learn_item"

        /**
         * Opens the study screen with [item] already chosen.
         */
        fun startLearnMode(context: Context, item: YoYoItemInfo) {
            val intent = Intent(context, LearnActivity::class.java).putExtra(EXTRA_ITEM, item)
            // Needed when the context is not an activity (e.g. the application).
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val presenter = MainLearnPresenter(this)

    private val viewModel: MainLearnViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(MainLearnViewModel::class.java)
    }

    private lateinit var gridAdapter: LearnGridAdapter
    private lateinit var bmpAdapter: LearnBmpAdapter
    private lateinit var tvLearnItem: TextView

    /**
     * Captured recognitions by recognition id (= the md5 of their LearnBean); main thread only.
     */
    private val learnMap = LinkedHashMap<String, AIRawBean>()
    private var learnItem: YoYoItemInfo? = null

    override fun setRootView(): ViewGroup =
        layoutInflater.inflate(R.layout.sdk_yoyolib_activity_learn, null) as ViewGroup

    override fun initView() {
        tvLearnItem = findViewById(R.id.tvLearnItem)
        val screenHeight = resources.displayMetrics.heightPixels
        gridAdapter = LearnGridAdapter(this).apply {
            setScreenHeight(screenHeight)
            setOnLearnGridListener(object : LearnGridAdapter.OnLearnGridListener {
                override fun onResultItemClick(item: YoYoItemInfo) {
                    chooseItem(item)
                }

                override fun onResultDelItemClick(item: YoYoItemInfo) {
                    presenter.doDelLearnData(item)
                }
            })
        }
        findViewById<RecyclerView>(R.id.rvLearnResult).apply {
            layoutManager = GridLayoutManager(this@LearnActivity, 4)
            adapter = gridAdapter
        }
        bmpAdapter = LearnBmpAdapter(this).apply { setScreenHeight(screenHeight) }
        findViewById<RecyclerView>(R.id.rvLearnBmp).apply {
            layoutManager = LinearLayoutManager(this@LearnActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = bmpAdapter
        }
        findViewById<View>(R.id.btnLearnCapture).setOnDebouncedClickListener {
            presenter.doCapture(System.currentTimeMillis().toString())
        }
        findViewById<View>(R.id.btnLearnSave).setOnDebouncedClickListener { saveLearnData() }

        if (supportFragmentManager.findFragmentById(R.id.flLearnSearch) == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.flLearnSearch, SCPinyinLearnFragment())
                .commit()
        }
        viewModel.searchKey.observe(this, Observer { key ->
            key?.let { gridAdapter.addData(DictionaryUtil.getInstance().getWxItemsBySearch(it)) }
        })
        intent.getParcelableExtra<YoYoItemInfo>(EXTRA_ITEM)?.let { chooseItem(it) }
    }

    private fun chooseItem(item: YoYoItemInfo) {
        learnItem = item
        tvLearnItem.text = String.format("%s  %s", item.itemName, item.plu)
        gridAdapter.addData(listOf(item), false)
    }

    private fun saveLearnData() {
        val item = learnItem
        if (item == null) {
            getString(R.string.sdk_yoyo_learn_no_item).shortToast()
            return
        }
        if (learnMap.isEmpty()) {
            "请先拍照识别".shortToast()
            return
        }
        // A copy: the presenter reads it on its executor while this map may change.
        presenter.doSaveLearnData(item, LinkedHashMap(learnMap))
    }

    /**
     * Called by LearnBmpAdapter when a captured picture is deleted.
     */
    fun delLearnImg(md5: String) {
        learnMap.remove(md5)
    }

    override fun showLearnProgress(progress: Int) {
        runOnUiThread { showLoading("学习中 $progress%") }
    }

    override fun finishDealLearnData() {
        runOnUiThread {
            dismissLoading()
            learnMap.clear()
            bmpAdapter.clearData()
            "学习完成".shortToast()
        }
    }

    override fun showTips(msg: String) {
        runOnUiThread { msg.shortToast() }
    }

    override fun showResultFromAI(recogId: String, result: AIRawBean, bmpPath: String?) {
        runOnUiThread {
            learnMap[recogId] = result
            bmpAdapter.addData(LearnBean(bmpPath.getOrEmpty(), recogId))
        }
    }

    override fun showAIFail(code: Int) {
        runOnUiThread { "识别失败".shortToast() }
    }
}
