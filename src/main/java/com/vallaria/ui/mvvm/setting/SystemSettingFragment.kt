/*
 * Drives a settings screen for device activation, recognition options and store contact details,
 * all built once from lazyInit in the order views, listeners, data. Data flows in from
 * SettingViewModel requests whose results are observed with the view lifecycle. Activation status,
 * the SO version label and the store fields are filled from those results. Store fields can be
 * written by the shop info request, the device info request (through the updateStoreInfo LiveData)
 * and a successful cloud activation, and whichever result arrives last wins. The single save
 * button stays disabled until the text watchers find valid input that differs from the locally
 * stored store details.
 */
package com.vallaria.ui.mvvm.setting

import android.arch.lifecycle.Observer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

import cn.calmebex.yoyolib.R
import cn.calmebex.yoyolib.core.aidl.YoYoAidlUtil
import cn.calmebex.yoyolib.databinding.SdkYoyolibFragmentSysSettingBinding
import cn.calmebex.yoyolib.libs.bean.request.ActivateInfo
import cn.calmebex.yoyolib.libs.bean.request.ActivateRequest
import cn.calmebex.yoyolib.libs.bean.request.toActivatesRequestInfo
import cn.calmebex.yoyolib.libs.bean.request.ShopBaseInfo
import cn.calmebex.yoyolib.utils.cleanActivateStatus
import cn.calmebex.yoyolib.utils.getAiMatchNumber
import cn.calmebex.yoyolib.utils.setAiMatchNumber
import cn.calmebex.yoyolib.utils.getDistinguishSpeed
import cn.calmebex.yoyolib.utils.setDistinguishSpeed
import cn.calmebex.yoyolib.utils.getShopName
import cn.calmebex.yoyolib.utils.getShopPeople
import cn.calmebex.yoyolib.utils.getShopPhone
import cn.calmebex.yoyolib.utils.setShopName
import cn.calmebex.yoyolib.utils.setShopPeople
import cn.calmebex.yoyolib.utils.setShopPhone
import cn.calmebex.yoyolib.utils.setStartAppTime
import cn.calmebex.yoyolib.utils.setAiKey
import cn.calmebex.yoyolib.utils.setCdKey
import cn.calmebex.yoyolib.utils.setWsUrl
import cn.calmebex.yoyolib.utils.getCdKey
import cn.calmebex.yoyolib.utils.toOfflineDeviceInfo
import cn.calmebex.yoyolib.utils.DaoUtils
import cn.calmebex.yoyolib.utils.DownloadUtils
import cn.calmebex.yoyolib.utils.ScaleDataManager
import cn.calmebex.yoyolib.utils.YoyoFileUtils

import com.vallaria.net.http.CommonHttpService
import com.vallaria.ui.bean.dto.ActivateInfoDto
import com.vallaria.ui.bean.dto.toSaveDeviceInfo
import com.vallaria.ui.bean.dto.CloudActivateInfoDto
import com.vallaria.ui.bean.dto.toSaveActivateInfo
import com.vallaria.ui.bean.dto.ShopInfoDto
import com.vallaria.ui.bean.request.getActivityRequest
import com.vallaria.ui.bean.request.ShopInfoRequest
import com.vallaria.ui.view.dialog.DlgInputCode
import com.vallaria.ui.view.spinner.YoyoSpinner
import com.vallaria.yoyobase.delegate.FragmentViewBindingDelegate
import com.vallaria.yoyobase.delegate.FragmentViewModelDelegate
import com.vallaria.yoyobase.log.SLogUtils
import com.vallaria.yoyobase.log.logE
import com.vallaria.yoyobase.log.logI
import com.vallaria.yoyobase.utils.RxTimer
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import com.vallaria.yoyobase.utils.ext.getOrDefault
import com.vallaria.yoyobase.utils.ext.shortToast
import com.vallaria.yoyobase.utils.ext.empty
import com.vallaria.yoyobase.utils.ext.getDp
import com.vallaria.yoyobase.utils.ext.getResColor
import com.vallaria.yoyobase.utils.ext.getResString
import com.vallaria.yoyobase.utils.ext.shapeBackground
import com.vallaria.yoyobase.utils.ext.setOnDebouncedClickListener
import com.vallaria.yoyobase.utils.ext.visible
import com.vallaria.yoyobase.utils.ext.gone
import com.vallaria.yoyobase.view.roundview.YoyoRoundButton
import com.vallaria.yoyodata.event.EventMessage
import com.vallaria.yoyodata.sp.SharedRecordUtil
import com.vallaria.yoyodata.utils.ActivateStatus
import com.vallaria.yoyodata.utils.ScBaseConfig
import com.vallaria.yoyonet.http.YoyoSdkHttpDataObserver
import com.vallaria.yoyonet.utils.dealWithThrowable
import com.vallaria.yoyonet.utils.toRequestBody

import java.text.SimpleDateFormat
import java.util.Locale

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Fragment whose setup runs in lazyInit rather than in a view-creation callback, so binding and
 * view model are only touched once that hook fires.
 */
class SystemSettingFragment : LazyFragment(R.layout.sdk_yoyolib_fragment_sys_setting) {

    private val binding: SdkYoyolibFragmentSysSettingBinding by FragmentViewBindingDelegate(SdkYoyolibFragmentSysSettingBinding::class.java, this)
    private val settingModel: SettingViewModel by FragmentViewModelDelegate(SettingViewModel::class.java)

    /**
     * Created on first access, which happens from addSingleSaveButton during initView or from a
     * text watcher, whichever runs first. It starts disabled and only the three text watchers
     * enable it. A click re-checks the same rules as updateStoreInfo (name at least 2 characters
     * after trim, contact and phone non-empty) and stops at the first rule that fails with a
     * toast. For example, a name of " A " trims to "A" and is rejected before contact and phone
     * are read.
     */
    private val bottomOnlySaveButton by lazy {
        // The theme wrapper applies the round button style to a view built in code rather than
        // inflated from layout.
        YoyoRoundButton(ContextThemeWrapper(this.requireContext(), R.style.Theme_App_RoundButton_Style), null, R.attr.sdk_yoyo_YoyoRoundButtonStyle).apply {
            layoutParams = onlySaveButtonParams()
            text = getResString(this, R.string.sdk_yoyo_save)
            setTextColor(getResColor(this, R.color.sdk_yoyo_color_ffffff))
            setTextSize(TypedValue.COMPLEX_UNIT_PT, 24f)
            isEnabled = false
            setOnDebouncedClickListener {
                var input = binding.etShopName.text.toString().trim()
                if (input.length < 2) {
                    shortToast("店名字数长度不能小于2")
                    return@setOnDebouncedClickListener
                }
                input = binding.etShopContact.text.toString().trim()
                if (input.isEmpty()) {
                    shortToast("联系人名称不能为空白")

                    return@setOnDebouncedClickListener
                }
                input = binding.etShopPhone.text.toString().trim()
                if (input.isEmpty()) {
                    shortToast("手机号码不能为空白")
                    return@setOnDebouncedClickListener
                }
                updateStoreInfo()
            }
        }
    }

    /**
     * Holds the activation code dialog from the most recent doCloudActivate call; each call
     * replaces it with a new instance.
     */
    private var inputCode: DlgInputCode? = null

    /**
     * Applies rounded, outlined backgrounds to the card views and then places the save button
     * inside the infoSave container.
     */
    private fun initView() {
        binding.run {
            viewTvMapFile.background =
                shapeBackground(viewTvMapFile, radius = getDp(20).toFloat(), resColor = getResColor(viewTvMapFile, R.color.sdk_yoyo_color_ffffff), strokeWidth = getDp(2), strokeColor = getResColor(viewTvMapFile, R.color.sdk_yoyo_color_2dbd9b))
            viewDataSync.background =
                shapeBackground(viewDataSync, radius = getDp(20).toFloat(), resColor = getResColor(viewDataSync, R.color.sdk_yoyo_color_ffffff), strokeWidth = getDp(2), strokeColor = getResColor(viewDataSync, R.color.sdk_yoyo_color_2dbd9b))
            cl.background =
                shapeBackground(cl, radius = getDp(20).toFloat(), resColor = getResColor(cl, R.color.sdk_yoyo_color_ffffff), strokeWidth = getDp(2), strokeColor = getResColor(cl, R.color.sdk_yoyo_color_2dbd9b))
            viewIdentificationSpeed.background = shapeBackground(viewIdentificationSpeed, radius = getDp(20).toFloat(), resColor = getResColor(viewIdentificationSpeed, R.color.sdk_yoyo_color_ffffff), strokeWidth = getDp(2), strokeColor = getResColor(viewIdentificationSpeed, R.color.sdk_yoyo_color_2dbd9b))
            viewRealTimeLearning.background = shapeBackground(viewRealTimeLearning, radius = getDp(20).toFloat(), resColor = getResColor(viewRealTimeLearning, R.color.sdk_yoyo_color_ffffff), strokeWidth = getDp(2), strokeColor = getResColor(viewRealTimeLearning, R.color.sdk_yoyo_color_2dbd9b))
            etDevicesIp.background = shapeBackground(etDevicesIp, radius = getDp(12).toFloat(), resColor = getResColor(etDevicesIp, R.color.sdk_yoyo_color_1a728786), strokeWidth = getDp(1), strokeColor = getResColor(etDevicesIp, R.color.sdk_yoyo_color_33728786))
            cloudActivateLl.background = shapeBackground(cloudActivateLl, radius = getDp(20).toFloat())
            root.background = shapeBackground(root, resColor = getResColor(root, R.color.sdk_yoyo_color_fff2f6f4))
            clShopinfo.background = shapeBackground(clShopinfo, radius = getDp(20).toFloat(), resColor = getResColor(clShopinfo, R.color.sdk_yoyo_color_ffffff))
            //门店保存按钮
            addSingleSaveButton(infoSave)
        }
    }

    /**
     * Clears the container first, so calling this again leaves exactly one save button inside it.
     */
    private fun addSingleSaveButton(view: FrameLayout) {
        view.removeAllViews()
        // Both sizes are MATCH_PARENT, so the button fills the container and the CENTER gravity
        // has no visible effect on its position.
        val (width, height) = calcSuitableLayoutSizeForBottomCommitButton()
        bottomOnlySaveButton.layoutParams = FrameLayout.LayoutParams(width, height).apply { gravity = Gravity.CENTER }
        view.addView(bottomOnlySaveButton)
    }

    /**
     * Gives the lazily built button its initial layout params; addSingleSaveButton later replaces
     * them with an identical set.
     */
    private fun onlySaveButtonParams(): ViewGroup.LayoutParams {
        val (width, height) = calcSuitableLayoutSizeForBottomCommitButton()
        return FrameLayout.LayoutParams(width, height).apply { gravity = Gravity.CENTER }
    }

    /**
     * Returns MATCH_PARENT for both width and height.
     */
    private fun calcSuitableLayoutSizeForBottomCommitButton(): Pair<Int, Int> {
        val leftWidth = ViewGroup.LayoutParams.MATCH_PARENT
        val height = ViewGroup.LayoutParams.MATCH_PARENT
        return leftWidth to height
    }

    /**
     * Returning true opts this fragment into EventBus delivery, which is what makes
     * handleConnectTip receive events.
     */
    override fun useEventBus(): Boolean = true

    /**
     * Runs on the main thread because it touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleConnectTip(eventMessage: EventMessage) {
        // Compares the event's integer type with the enum ordinal, so only the SO-load success
        // event updates the label and every other event is ignored.
        if (eventMessage.type == EventMessage.EventMessageType.EM_SO_SUCCESS.ordinal) {
            with(binding) {
                // The label is set 1000 ms after the load event: the SO versions or a
                // load-failure message.
                btnCloudActivate.postDelayed({
                    run {
                        // The version text needs both library flags to be true; if either one is
                        // false the load-failure string is shown instead.
                        if (ScBaseConfig.mapRuleSoStatus && ScBaseConfig.liteEngineSoStatus) {
                            tvSoVersion.text = String.format(
                                "SO版本：%s & %s",
                                YoYoAidlUtil.getInstance().nativeGetVersion(),
                                YoYoAidlUtil.getInstance().versionMapRule()
                            )
                        } else {
                            tvSoVersion.text = getResString(tvSoVersion, R.string.sdk_yoyo_sys_so_load_fail)
                        }
                    }
                }, 1000)
            }
        }
    }

    /**
     * Created in lazyInit and cancelled in onPause.
     */
    private var localTimerServer: RxTimer? = null

    override fun onPause() {
        super.onPause()
        // The safe call covers a pause that happens before lazyInit has created the timer.
        localTimerServer?.cancel()
    }

    /**
     * Order matters: initView places the save button, initListener attaches the watchers and
     * spinners, and initData then starts the network requests whose results write into those
     * fields.
     */
    override fun lazyInit() {
        localTimerServer = RxTimer()
        initView()
        initListener()
        initData()
    }

    /**
     * deviceInfo and initStoreInfo are asynchronous. doObserve is registered after them, and a
     * LiveData observer still receives the latest posted ShopBaseInfo when it attaches.
     */
    private fun initData() {
        deviceInfo()
        initStoreInfo()
        DaoUtils.checkRoomVersion()
        doObserve()
    }

    /**
     * The three store-field watchers share one rule: an empty field disables the save button, and
     * any other text defers to isStoreInfoChange. setText calls made elsewhere in this class also
     * fire these watchers.
     */
    private fun initListener() {
        with(binding) {
            etShopName.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                        s: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                ) {
                }
                override fun onTextChanged(
                        s: CharSequence,
                        start: Int,
                        before: Int,
                        count: Int
                ) {
                }
                override fun afterTextChanged(s: Editable) {
                    val newName = s.toString()
                    // TextUtils.isEmpty checks the raw text, so a field holding only spaces
                    // reaches isStoreInfoChange, which then rejects it after trimming.
                    if (TextUtils.isEmpty(newName)) {
                        bottomOnlySaveButton.isEnabled = false
                    } else {
                        bottomOnlySaveButton.isEnabled = isStoreInfoChange()
                    }
                }
            })
            etShopContact.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                        s: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                ) {
                }
                override fun onTextChanged(
                        s: CharSequence,
                        start: Int,
                        before: Int,
                        count: Int
                ) {
                }
                override fun afterTextChanged(s: Editable) {
                    val newName = s.toString()
                    if (TextUtils.isEmpty(newName)) {
                        bottomOnlySaveButton.isEnabled = false
                    } else {
                        bottomOnlySaveButton.isEnabled = isStoreInfoChange()
                    }
                }
            })
            etShopPhone.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                        s: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                ) {
                }
                override fun onTextChanged(
                        s: CharSequence,
                        start: Int,
                        before: Int,
                        count: Int
                ) {
                }
                override fun afterTextChanged(s: Editable) {
                    val newName = s.toString()
                    if (TextUtils.isEmpty(newName)) {
                        bottomOnlySaveButton.isEnabled = false
                    } else {
                        bottomOnlySaveButton.isEnabled = isStoreInfoChange()
                    }
                }
            })
            // 开启实时学习
            studySwitch.isChecked = SharedRecordUtil.getInstance().getDbBoolean("isStudy", true)
            // Saves the new switch state, reads it back with a default of true, and passes it to
            // the engine's real-time learning call. The initial state also reads with a default of
            // true, so learning is on until it has been saved as false.
            studySwitch.setOnCheckedChangeListener { _, isChecked ->
                SharedRecordUtil.getInstance().saveDbInfo("isStudy", isChecked)
                studySwitch.isChecked = isChecked
                YoYoAidlUtil.getInstance()
                        .matchLearningRealMapRule(SharedRecordUtil.getInstance().getDbBoolean("isStudy", true))
            }
            // The spinner and the lookup below read the same string array, so list positions map
            // one-to-one to the array entries.
            maxOutPutSp.setData(resources.getStringArray(R.array.sdk_yoyo_max_size))
            val num = getAiMatchNumber()
            val outputList = resources.getStringArray(R.array.sdk_yoyo_max_size)
            // Finds the entry whose text equals the stored match number. For example, a stored 5
            // selects the entry "5". If no entry matches, setSelection is never called and the
            // spinner keeps its default position.
            for (i in outputList.indices) {
                if (outputList[i] == num.toString()) {
                    maxOutPutSp.setSelection(i)
                    break
                }
            }
            maxOutPutSp.setOnItemSelectedListener(object : YoyoSpinner.OnItemSelectedListener {
                override fun onItemSelected(pos: Int) {
                    val outputList = resources.getStringArray(R.array.sdk_yoyo_max_size)
                    // The entry text is parsed as an Int, so each entry in the array must be
                    // numeric.
                    val outputNum = outputList[pos].toInt()
                    SLogUtils.e("输出个数 outputNum ---> $outputNum")
                    setAiMatchNumber(outputNum)
                }
            })
            speedSp.setData(resources.getStringArray(R.array.sdk_yoyo_speed))
            // The stored speed is a list position, not a speed value, because the listener below
            // saves pos directly.
            speedSp.setSelection(getDistinguishSpeed())
            speedSp.setOnItemSelectedListener(object : YoyoSpinner.OnItemSelectedListener {
                override fun onItemSelected(pos: Int) {
                    setDistinguishSpeed(pos)
                }
            })
            // Opens the activation code dialog; the entered code then goes through the two
            // doCloudActivate overloads below.
            btnCloudActivate.setOnDebouncedClickListener { doCloudActivate() }
            tvSync.setOnDebouncedClickListener { }
            tvMapFile.setOnDebouncedClickListener { }
        }
    }

    /**
     * Each call builds a new dialog, and its listener forwards the entered code to the String
     * overload.
     */
    private fun doCloudActivate() {
        inputCode = DlgInputCode()
        inputCode?.setListener(object : DlgInputCode.ActionActivateListener {
            override fun onEventActivateCode(code: String) {
                this@SystemSettingFragment.doCloudActivate(code)
            }
        })
        // The safe call means nothing is shown when the fragment has no activity.
        inputCode?.show(activity?.supportFragmentManager, "doCloudActivate")
    }

    /**
     * Wraps the raw code as the cdKey of a new ActivateRequest, with all other request fields left
     * at their defaults.
     */
    private fun doCloudActivate(key: String) {
        val code = ActivateRequest().apply {
            activateInfo = ActivateInfo().apply {
                cdKey = key
            }
        }
        doCloudActivate(code)
    }

    /**
     * Rejects a missing or empty cdKey with a toast before any request is made. The code is not
     * trimmed, so a code made only of spaces passes this check.
     */
    private fun doCloudActivate(code: ActivateRequest) {
        val requestCode = code.activateInfo?.cdKey.getOrEmpty()
        if (requestCode.isEmpty()) {
            shortToast("请填写激活码")
            return
        }
        val request = toActivatesRequestInfo(code).toRequestBody()
        // On success the activation result is stored under the scale's code and the vendor token
        // is written to the memo, with an empty string when the token is null. deviceInfo is then
        // called again to refresh the activation view, and the store fields are filled from the
        // result. Errors are only logged.
        settingModel.doCloudActivate(request).observe(
                viewLifecycleOwner,
                YoyoSdkHttpDataObserver(this, { info: CloudActivateInfoDto ->
                    run {
                        info.toSaveActivateInfo(ScaleDataManager.getInstance().getCode())
                        YoyoFileUtils.writeMemo(info.vendor_token ?: String.empty())
                        logI("激活成功")
                        deviceInfo()
                        binding.run {
                            // These setText calls fire the text watchers, so the save button's
                            // state is recomputed against the locally stored store details.
                            etShopName.setText(Editable.Factory.getInstance().newEditable(info.shop_name))
                            etShopPhone.setText(Editable.Factory.getInstance().newEditable(info.shop_contact_phone))
                            etShopContact.setText(Editable.Factory.getInstance().newEditable(info.shop_contact))
                        }
                    }
                }, { throwable: Throwable? ->
                    logE(Log.getStackTraceString(throwable))
                })
        )
    }

    /**
     * Sends the edited store details and reports the outcome through the two callbacks. A failure
     * with a null throwable passes an empty message to actionError.
     */
    private fun updateShopInfo(
            name: String,
            contact: String,
            contactPhone: String,
            actionSuccess: () -> Unit,
            actionError: (String) -> Unit
    ) {
        val request = ShopInfoRequest().apply {
            shop_name = name
            this.shop_contact = contact
            shop_contact_phone = contactPhone
        }
        settingModel.editShopInfo(request).observe(
                viewLifecycleOwner,
                YoyoSdkHttpDataObserver(this, { actionSuccess() }, { actionError(it?.message.getOrEmpty()) })
        )
    }

    /**
     * Copies each ShopBaseInfo posted by deviceInfo into the three fields, with null parts
     * becoming empty text. A null value is skipped and leaves the fields unchanged.
     */
    private fun doObserve() {
        // Uses the fragment itself as the lifecycle owner, unlike the request observers, which use
        // viewLifecycleOwner.
        settingModel.updateStoreInfo.observe(this,
            Observer {
                it?.run {
                    binding.etShopName.setText(this.name.getOrEmpty())
                    binding.etShopContact.setText(this.contact.getOrEmpty())
                    binding.etShopPhone.setText(this.phone.getOrEmpty())
                }
            })
    }

    /**
     * Switches the activation card between two states. When not activated, the activate button is
     * shown and the version label is hidden. When activated, the button is hidden and the label
     * shows the SO versions, or the load-failure text if either library flag is false.
     */
    private fun updateLocalActivateView(isActivate: Boolean) {
        with(binding) {
            if (!isActivate) {
                visible(btnCloudActivate)
                gone(tvSoVersion)
                cloudActivateIv.setImageResource(R.mipmap.sdk_yoyo_icon_sys_cloud_unactivate)
                cloudActivateTv.setTextColor(getResColor(cloudActivateTv, R.color.material_grey_800))
                cloudActivateTipsTv.setText(R.string.sdk_yoyo_sys_unactivate)
            } else {
                gone(btnCloudActivate)
                cloudActivateIv.setImageResource(R.mipmap.sdk_yoyo_icon_sys_cloud_activate)
                cloudActivateTv.setTextColor(getResColor(cloudActivateTv, R.color.material_grey_800))
                tvSoVersion.setBackgroundColor(getResColor(tvSoVersion, R.color.sdk_yoyo_color_00000000))
                // Uses the same two-flag rule as handleConnectTip, so the label is correct even
                // when the SO load event arrived before this view update.
                tvSoVersion.text =
                    if (ScBaseConfig.mapRuleSoStatus && ScBaseConfig.liteEngineSoStatus) {
                        String.format(
                            "SO版本：%s & %s",
                            YoYoAidlUtil.getInstance().nativeGetVersion(),
                            YoYoAidlUtil.getInstance().versionMapRule()
                        )
                    } else {
                        getResString(tvSoVersion, R.string.sdk_yoyo_sys_so_load_fail)
                    }
                visible(tvSoVersion)
                cloudActivateTipsTv.setText(R.string.sdk_yoyo_sys_activate)
            }
        }
    }

    /**
     * Fetches the store details from the server, saves them locally, and then shows them in the
     * three fields.
     */
    private fun initStoreInfo() {
        settingModel.getShopInfo().observe(
            viewLifecycleOwner,
            YoyoSdkHttpDataObserver(this, { dto: ShopInfoDto ->
                setShopName(dto.shop_name.getOrEmpty())
                setShopPeople(dto.shop_contact.getOrEmpty())
                setShopPhone(dto.shop_contact_phone.getOrEmpty())
                // The local values are saved before the fields are set. Each watcher fired by
                // setText therefore compares the new text with the values just stored, finds them
                // equal, and leaves the save button disabled.
                run {
                    binding.etShopName.setText(Editable.Factory.getInstance().newEditable(dto.shop_name.getOrEmpty()))
                    binding.etShopContact.setText(Editable.Factory.getInstance().newEditable(dto.shop_contact.getOrEmpty()))
                    binding.etShopPhone.setText(Editable.Factory.getInstance().newEditable(dto.shop_contact_phone.getOrEmpty()))
                }
            }, {
                // A null throwable is ignored; otherwise the error goes to dealWithThrowable with
                // a callback that only logs it.
                it?.let { error -> dealWithThrowable(error) { SLogUtils.e("initStoreInfo:$it") } }
            })
        )
    }

    /**
     * Returns true only when the trimmed input differs from the stored store details and also
     * passes the save rules. For example, stored "AB"/"Li"/"123" against input "AB "/"Li"/"123"
     * trims to an exact match and gives false. Changing the phone to "124" gives true.
     */
    private fun isStoreInfoChange(): Boolean {
        val shopName = getShopName()
        // This trim drops every character up to and including space, so control characters at
        // either end are removed along with spaces.
        val etShopName = binding.etShopName.text.toString().trim { it <= ' ' }
        // 输入内容与本地保存的门店信息完全一致
        val haveNotValue =
            (shopName == etShopName
                    && getShopPeople() == binding.etShopContact.text.toString().trim { it <= ' ' }
                    && getShopPhone() == binding.etShopPhone.text.toString().trim { it <= ' ' })
        val haveValue =
            (etShopName.length >= 2)
                    && !TextUtils.isEmpty(binding.etShopContact.text.toString().trim { it <= ' ' })
                    && !TextUtils.isEmpty(binding.etShopPhone.text.toString().trim { it <= ' ' })
        // Both conditions must hold, so a change that breaks a rule, such as a one-character name,
        // still leaves the button disabled.
        return !haveNotValue && haveValue
    }

    /**
     * Repeats the save button's validation, so it stays correct when called without the button.
     */
    internal fun updateStoreInfo() {
        with(binding) {
            val shopName = etShopName.text.toString().trim()
            val shopContact = etShopContact.text.toString().trim()
            val shopPhone = etShopPhone.text.toString().trim()
            if (shopName.length < 2) {
                shortToast("店名字数长度不能小于2")
                return
            }
            if (shopContact.isEmpty()) {
                shortToast("联系人名称不能为空白")
                return
            }
            if (shopPhone.isEmpty()) {
                shortToast("手机号码不能为空白")
                return
            }
            // On success the store details are fetched again, which saves them locally and refills
            // the fields, and the button is disabled explicitly. On failure the server message is
            // shown as a toast, which can be empty.
            updateShopInfo(
                shopName,
                shopContact,
                shopPhone,
                {
                    shortToast("门店信息保存成功")
                    initStoreInfo()
                    bottomOnlySaveButton.isEnabled = false
                },
                { shortToast(it) }
            )
        }
    }

    /**
     * Requests this device's activation record and branches on active_status. Only CodeActive
     * stores keys, token, URL and shop code and loads the upload configs, while every other status
     * clears the stored activation. Every success then posts a ShopBaseInfo, with empty strings
     * unless the device is active. A failed request is turned into an offline message and status
     * for showErrorActivationState.
     */
    private fun deviceInfo() {
        val activityRequest = getActivityRequest()
        settingModel.deviceInfo(activityRequest.toRequestBody()).observe(viewLifecycleOwner,
            YoyoSdkHttpDataObserver(this, { deviceInfo: ActivateInfoDto ->
                if (deviceInfo.active_status == ActivateStatus.CodeActive.status) {
                    // Only runs when the expiry read through getOrDefault is positive; in that
                    // case the remaining time is computed and logged.
                    if (deviceInfo.expired_time.getOrDefault() > 0L) {
                        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                        // Records the current time as the app start time, but only on this
                        // timed-code path.
                        setStartAppTime(System.currentTimeMillis())
                        val useTime = deviceInfo.expired_time.getOrDefault() - System.currentTimeMillis()
                        // surplus_time is clamped to zero once the expiry has passed.
                        deviceInfo.surplus_time = if (useTime < 0L) 0L else useTime
                        // Breaks the remaining milliseconds into days, hours, minutes and seconds.
                        // For example, 90,061,000 ms gives 90061 s, then 1501 min with 1 s left,
                        // then 25 h with 1 min left, then 1 day with 1 h left, which logs as
                        // 1天1小时1分1秒.
                        val secondTime = useTime / 1000
                        val minuteTime = secondTime / 60
                        val ss = secondTime % 60
                        val hourTime = minuteTime / 60
                        val mm = minuteTime % 60
                        val dd = hourTime / 24
                        val hh = hourTime % 24
                        logE("当前激活码为测试码,过期时间为 : ${formatter.format(deviceInfo.expired_time)}, 有效期剩余 ：${dd}天${hh}小时${mm}分${ss}秒")
                    }
                    // The serial number and token are kept in the shared ScBaseConfig object as
                    // well as saved, with null values replaced by empty strings.
                    ScBaseConfig.sn = deviceInfo.sn.getOrEmpty()
                    deviceInfo.toSaveDeviceInfo()
                    setAiKey(deviceInfo.ai_key ?: "")
                    setCdKey(deviceInfo.cd_key ?: "")
                    setWsUrl(deviceInfo.ws_url ?: "")
                    // The memo receives the cd key on this path, while cloud activation writes the
                    // vendor token to the same memo.
                    YoyoFileUtils.writeMemo(deviceInfo.cd_key ?: String.empty())
                    ScBaseConfig.token = deviceInfo.cd_key ?: String.empty()
                    ScBaseConfig.isActivateStatusAi = true

                    // Starts the SO setup when either library flag is false; it is skipped only
                    // when both libraries have loaded.
                    if (!ScBaseConfig.liteEngineSoStatus ||
                        !ScBaseConfig.mapRuleSoStatus){
                        DownloadUtils.initSo()
                    }

                    // An empty or null shop code leaves the previously saved code and
                    // ScBaseConfig.shopCode unchanged.
                    if (!deviceInfo.shop_code.isNullOrEmpty()) {
                        SharedRecordUtil.getInstance().saveLocalShopCode(deviceInfo.shop_code)
                        ScBaseConfig.shopCode = deviceInfo.shop_code ?: ""
                    }
                    // Both upload config versions are loaded, and only after activation has been
                    // confirmed.
                    CommonHttpService.getInstance().loadQiNiuConfig()
                    CommonHttpService.getInstance().loadQiNiuConfigV2()
                } else if (deviceInfo.active_status == ActivateStatus.CodeBeOverdue.status) {
                    // Expired and unknown statuses both clear the stored activation; they differ
                    // only in the toast text.
                    shortToast("激活状态已过期，详情联系示例公司")
                    cleanActivateStatus()
                } else {
                    shortToast("未激活")
                    cleanActivateStatus()
                }
                // Built for every successful response and posted, so doObserve always receives a
                // value. For an inactive device that value is empty strings, which clears the
                // three fields.
                val shopInfo = ShopBaseInfo()
                // Repeats the CodeActive test to choose the card state and the store values to
                // post.
                if (deviceInfo.active_status != ActivateStatus.CodeActive.status) {
                    shopInfo.name = String.empty()
                    shopInfo.contact = String.empty()
                    shopInfo.phone = String.empty()
                    updateLocalActivateView(false)
                } else {
                    updateLocalActivateView(true)
                    binding.cloudKeyCodeTv.text = String.format("激活码：%s", deviceInfo.cd_key)
                    shopInfo.name = deviceInfo.shop_name
                    shopInfo.contact = deviceInfo.shop_contact
                    shopInfo.phone = deviceInfo.shop_contact_phone
                }
                // postValue hands the value to doObserve on the main thread rather than setting it
                // directly.
                settingModel.updateStoreInfo.postValue(shopInfo)
            }, {
                // The stack trace is logged even when the throwable is null, and only a non-null
                // error is converted into an offline message and status.
                logE(Log.getStackTraceString(it))
                it?.let { error ->
                    error.toOfflineDeviceInfo { msg: String, status: Int -> showErrorActivationState(msg, status) }
                }
            })
        )
    }

    /**
     * Handles the offline result. Not-active and expired statuses log the message, show a toast
     * and clear the stored activation. Any other status is treated as activated, using the locally
     * saved cd key.
     */
    internal fun showErrorActivationState(msg: String, status: Int) {
        if (status == ActivateStatus.CodeNotActive.status) {
            SLogUtils.e("deviceInfo:$msg")
            shortToast("未激活")
            cleanActivateStatus()
        } else if (status == ActivateStatus.CodeBeOverdue.status) {
            SLogUtils.e("deviceInfo:$msg")
            shortToast("激活状态过期，详情联系示例公司")
            cleanActivateStatus()
        } else {
            // updateLocalActivateView(true) already hides the button and shows the label; the two
            // calls that follow repeat that state.
            updateLocalActivateView(true)
            binding.run {
                gone(btnCloudActivate)
                visible(tvSoVersion)
                //获取激活码并显示
                val cloudCdKey = getCdKey()
                // Shows the cd key saved by an earlier successful device info response, since no
                // key arrives with this error.
                cloudKeyCodeTv.setText("激活码：%s".format(cloudCdKey))
            }
        }
    }

}
