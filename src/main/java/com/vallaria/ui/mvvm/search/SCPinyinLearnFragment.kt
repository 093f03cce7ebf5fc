/*
 * Provides an on-screen keyboard that builds a search string one key at a time and publishes it
 * through the searchKey LiveData of MainLearnViewModel. Each key button appends its character to
 * the current key and writes the result to searchKey, and the delete button writes a shortened
 * key. The fragment never changes the displayed text itself: an observer on searchKey copies every
 * non-null value back into the local key field. The next key press then builds on that copy.
 * initView must run before initData so that the listeners exist when the observer starts
 * delivering values.
 */
package com.vallaria.ui.mvvm.search

import cn.calmebex.yoyolib.R
import cn.calmebex.yoyolib.databinding.SdkYoyolibFragmentSearchPinyinLearnBinding

import com.vallaria.ui.mvvm.learn.MainLearnViewModel
import com.vallaria.ui.mvvm.setting.LazyFragment
import com.vallaria.yoyobase.delegate.FragmentActivityViewModelDelegate
import com.vallaria.yoyobase.delegate.FragmentViewBindingDelegate
import com.vallaria.yoyobase.log.SLogUtils
import com.vallaria.yoyobase.utils.ext.empty
import com.vallaria.yoyobase.utils.ext.gone
import com.vallaria.yoyobase.utils.ext.setOnDebouncedClickListener

/**
 * Setup is deferred to lazyInit rather than done when the view is created.
 */
class SCPinyinLearnFragment: LazyFragment(R.layout.sdk_yoyolib_fragment_search_pinyin_learn) {


    private val binding: SdkYoyolibFragmentSearchPinyinLearnBinding by FragmentViewBindingDelegate(SdkYoyolibFragmentSearchPinyinLearnBinding::class.java, this)

    /**
     * Delegate-provided MainLearnViewModel whose searchKey is both written by the buttons here and
     * read back by this fragment's observer.
     */
    private val mainViewModel: MainLearnViewModel by FragmentActivityViewModelDelegate(MainLearnViewModel::class.java)

    /**
     * Local copy of the last observed searchKey value; starts empty and is only assigned from the
     * observer and the delete handler.
     */
    private var key: String = String.empty()

    override fun lazyInit() {
        initView()
        initData()
    }


    private fun initView() {
        // llNum is hidden before the listeners are attached, but the digit buttons below are wired
        // regardless.
        binding.llNum.gone()

        // Every key funnels into generateInput with its single character, so all appending logic
        // lives in one place.
        binding.bt1.setOnDebouncedClickListener {
            generateInput("1")
        }
        binding.bt2.setOnDebouncedClickListener {
            generateInput("2")
        }
        binding.bt3.setOnDebouncedClickListener {
            generateInput("3")
        }
        binding.bt4.setOnDebouncedClickListener {
            generateInput("4")
        }
        binding.bt5.setOnDebouncedClickListener {
            generateInput("5")
        }
        binding.bt6.setOnDebouncedClickListener {
            generateInput("6")
        }
        binding.bt7.setOnDebouncedClickListener {
            generateInput("7")
        }
        binding.bt8.setOnDebouncedClickListener {
            generateInput("8")
        }
        binding.bt9.setOnDebouncedClickListener {
            generateInput("9")
        }
        binding.bt0.setOnDebouncedClickListener {
            generateInput("0")
        }
        binding.btq.setOnDebouncedClickListener {
            generateInput("q")
        }
        binding.btw.setOnDebouncedClickListener {
            generateInput("w")
        }
        binding.bte.setOnDebouncedClickListener {
            generateInput("e")
        }
        binding.btr.setOnDebouncedClickListener {
            generateInput("r")
        }
        binding.btt.setOnDebouncedClickListener {
            generateInput("t")
        }
        binding.bty.setOnDebouncedClickListener {
            generateInput("y")
        }
        binding.btu.setOnDebouncedClickListener {
            generateInput("u")
        }
        binding.bti.setOnDebouncedClickListener {
            generateInput("i")
        }
        binding.bto.setOnDebouncedClickListener {
            generateInput("o")
        }
        binding.btp.setOnDebouncedClickListener {
            generateInput("p")
        }
        binding.bta.setOnDebouncedClickListener {
            generateInput("a")
        }
        binding.bts.setOnDebouncedClickListener {
            generateInput("s")
        }
        binding.btd.setOnDebouncedClickListener {
            generateInput("d")
        }
        binding.btf.setOnDebouncedClickListener {
            generateInput("f")
        }
        binding.btg.setOnDebouncedClickListener {
            generateInput("g")
        }
        binding.bth.setOnDebouncedClickListener {
            generateInput("h")
        }
        binding.btj.setOnDebouncedClickListener {
            generateInput("j")
        }
        binding.btk.setOnDebouncedClickListener {
            generateInput("k")
        }
        binding.btl.setOnDebouncedClickListener {
            generateInput("l")
        }

        binding.btz.setOnDebouncedClickListener {
            generateInput("z")
        }
        binding.btx.setOnDebouncedClickListener {
            generateInput("x")
        }
        binding.btc.setOnDebouncedClickListener {
            generateInput("c")
        }
        binding.btv.setOnDebouncedClickListener {
            generateInput("v")
        }
        binding.btb.setOnDebouncedClickListener {
            generateInput("b")
        }
        binding.btn.setOnDebouncedClickListener {
            generateInput("n")
        }
        binding.btm.setOnDebouncedClickListener {
            generateInput("m")
        }

        // Drop the last character of the search key
        binding.btDel.setOnDebouncedClickListener {
            // Any key of length 0 or 1 becomes empty, so pressing delete on an already empty key
            // does not throw. For example, "ni" becomes "n", and "n" becomes "".
            key =  if (key.length > 1) {
                key.substring(0, key.length - 1)
            } else{
                String.empty()
            }
            // Publishing the shortened key lets the observer reassign key and notifies anything
            // else observing searchKey.
            mainViewModel.searchKey.value = key
        }


    }

    private fun initData() {

        // Bound to the fragment's lifecycle, so values are delivered only while it is active. Null
        // values are skipped, leaving key unchanged.
        mainViewModel.searchKey.observe(this) {
            it?.let {
                setInput(it)
            }
        }
    }


    private fun setInput(input: String) {
        this.key = input
        SLogUtils.e("当前搜索 input ==  ${input}")
    }


    private fun generateInput(content: String) {
        // Builds from the observed copy rather than from searchKey. For example, with key "ni",
        // pressing h publishes "nih", and the observer then sets key to "nih".
        mainViewModel.searchKey.value = key + content
    }

}
