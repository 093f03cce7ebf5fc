/*
 * Opens the settings screen through YoYoUtils and drives its SystemSettingFragment through the
 * view binding. open() starts the engines if none have started and counts the device/info requests
 * already recorded. It then launches and binds the screen, and waits for a new device/info request
 * together with the not-activated toast. click advances the clock past the debounce and then runs
 * the main looper's posted work. Tests run in name order on TestSdk's shared cloud; test c's count
 * of one shop/info request holds because a and b, run before it, send none.
 */
package com.vallaria.ui.mvvm.setting

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import cn.calmebex.yoyolib.R
import cn.calmebex.yoyolib.TestHost
import cn.calmebex.yoyolib.TestSdk
import cn.calmebex.yoyolib.databinding.SdkYoyolibFragmentSysSettingBinding
import cn.calmebex.yoyolib.core.aidl.YoYoAidlUtil
import cn.calmebex.yoyolib.libs.YoYoUtils
import cn.calmebex.yoyolib.utils.DownloadUtils
import com.vallaria.ui.common.enums.YoYoActivityTagEnum
import com.vallaria.ui.view.dialog.DlgInputCode
import com.vallaria.yoyodata.constants.ReplyCode
import com.vallaria.yoyodata.utils.ScBaseConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The settings screen as YoYoUtils opens it, against the stand-in cloud and the engines' stand-ins. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class SettingScreenTest {
    /**
     * A getter, so TestSdk.cloud is read anew on each use.
     */
    private val cloud get() = TestSdk.cloud

    /** Opens the screen from YoYoUtils and waits until device info and shop info have come back. */
    private fun open(): SdkYoyolibFragmentSysSettingBinding {
        // Engines are started only if no init has been recorded yet.
        if (TestSdk.inits.isEmpty()) TestSdk.startEngines()
        // The count taken before opening lets the wait below tell this opening's device/info
        // request from earlier ones.
        val infos = cloud.received("/api/v2/device/info").size
        assertEquals(ReplyCode.Success, YoYoUtils.startYoYoActivity(TestHost.app, YoYoActivityTagEnum.SETTING).code)
        val intent = shadowOf(TestHost.app).nextStartedActivity
        assertEquals(YoyoSettingActivity::class.java.name, intent.component!!.className)
        // Clears earlier toasts so the awaited toast comes from this opening.
        ShadowToast.reset()
        val activity = Robolectric.buildActivity(YoyoSettingActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.flSettingContent) as SystemSettingFragment
        val b = SdkYoyolibFragmentSysSettingBinding.bind(fragment.view!!)
        // Requires both a new device/info request and the not-activated toast, so the device info
        // reply has been handled.
        assertTrue(TestHost.await { cloud.received("/api/v2/device/info").size > infos && toast() == "未激活" })
        // The condition is never true, so this only spends the given time.
        TestHost.await(1000) { false } // the shop info settles
        return b
    }

    /** A click after the views' 500 ms debounce (the paused clock starts near 0). */
    private fun click(v: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        v.performClick()
        // Runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The text of the latest toast (utilcode's ToastUtils shows it in its own view). */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun a_opensFromYoYoUtils_managerUnknown() {
        val b = open()
        // The MANAGER tag is answered with Unknown while the settings screen opens.
        assertEquals(ReplyCode.Unknown, YoYoUtils.startYoYoActivity(TestHost.app, YoYoActivityTagEnum.MANAGER).code)
        assertEquals("设备未激活，请输入激活码激活", b.cloudActivateTipsTv.text.toString())
        // laid out and drawn: the fields, the switch, both spinners with their selection, the save button
        val root = b.root.rootView
        // Drawing the root onto a bitmap of its own size runs the draw pass, so the size checks
        // below see views that were laid out.
        root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
        val fields = listOf(b.btnCloudActivate, b.etShopName, b.etShopContact, b.etShopPhone, b.infoSave.getChildAt(0), b.studySwitch, b.maxOutPutSp, b.speedSp)
        assertTrue(fields.all { it.isShown && it.width > 0 && it.height > 0 })
        // Defaults: five outputs, low speed mode, and a Save label.
        assertEquals(listOf("5", "低速模式", "保存"), listOf(b.maxOutPutSp.text, b.speedSp.text, (b.infoSave.getChildAt(0) as TextView).text).map { it.toString() })
    }

    @Test
    fun b_deviceNotActive_activationCodeRefused() {
        val b = open()
        assertEquals("未激活", toast())
        assertTrue(b.btnCloudActivate.isShown)
        click(b.btnCloudActivate)
        val fm = (b.root.context as YoyoSettingActivity).supportFragmentManager
        // DlgInputCode is looked up by the tag the activate button shows it under.
        val dlg = fm.findFragmentByTag("doCloudActivate") as DlgInputCode
        dlg.view!!.findViewById<EditText>(R.id.etInputCode)!!.setText(" CODE-123 ")
        dlg.view!!.findViewById<Button>(R.id.btnInputCodeConfirm)!!.performClick()
        assertTrue(TestHost.await { cloud.received("/api/v2/device/createActive").isNotEmpty() && toast() != "未激活" })
        // Only checks that the code is contained in the body, so the surrounding spaces may or may
        // not be trimmed.
        assertTrue(cloud.received("/api/v2/device/createActive").last().toString().contains("CODE-123"))
        assertEquals("激活失败：激活码无效或不可用", toast())
        // The refusal leaves the activation flag false.
        assertFalse(ScBaseConfig.isActivateStatusAi)
    }

    @Test
    fun c_shopInfo_editValidateSave() {
        val b = open()
        val save = b.infoSave.getChildAt(0)
        // Save starts disabled while the fields match the stored state.
        assertFalse(save.isEnabled)
        b.etShopName.setText("果")
        b.etShopContact.setText("张三")
        b.etShopPhone.setText("13800000000")
        assertFalse(save.isEnabled) // a name of one char
        // the watchers trim only up to U+0020, Save trims every white space: the code's messages
        b.etShopName.setText("果\u3000")
        // U+3000 lies above U+0020, so the watchers keep it and count a two-character name, which
        // enables Save.
        assertTrue(save.isEnabled)
        click(save)
        // Save trims the ideographic space away, leaving one character, and refuses the name.
        assertEquals("店名字数长度不能小于2", toast())
        b.etShopName.setText("  果蔬店  ")
        click(save)
        assertTrue(TestHost.await { toast() == "门店信息保存成功" })
        val stored = cloud.received("/api/v2/shop/info").last().asJsonObject
        // The stored body has the name's surrounding spaces trimmed.
        assertEquals(listOf("果蔬店", "张三", "13800000000"), listOf("shop_name", "shop_contact", "shop_contact_phone").map { stored[it].asString })
        // then GET shop/info fills the three fields (trimmed now) and stores them as the unchanged state
        assertTrue(TestHost.await { b.etShopName.text.toString() == "果蔬店" })
        assertEquals(listOf("张三", "13800000000"), listOf(b.etShopContact.text.toString(), b.etShopPhone.text.toString()))
        // Once the fields are refilled from the server and equal the stored state, Save is
        // disabled again.
        assertFalse(save.isEnabled)
        b.etShopContact.setText("\u3000")
        click(save)
        // A contact made only of U+3000 is blank once Save trims it.
        assertEquals("联系人名称不能为空白", toast())
        b.etShopContact.setText("李四")
        b.etShopPhone.setText("\u3000")
        click(save)
        assertEquals("手机号码不能为空白", toast())
        // Only the one valid save reached the server.
        assertEquals(1, cloud.received("/api/v2/shop/info").size)
    }

    @Test
    fun d_studySwitch_outputCount_speed() {
        val b = open()
        // Clears the log so only the lines from the switch are checked.
        ShadowLog.clear()
        // Flips whichever state the switch had, and the expected log line is picked from the new
        // state.
        b.studySwitch.isChecked = !b.studySwitch.isChecked
        val line = if (b.studySwitch.isChecked) "开启实时学习" else "关闭实时学习" // JniUtil's, in the service
        assertTrue(ShadowLog.getLogs().any { it.msg.startsWith(line) })
        click(b.maxOutPutSp)
        // Item index 2 sets three outputs.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        assertEquals(3, YoYoUtils.getAiMatchingNumber().data)
        assertEquals("3", b.maxOutPutSp.text.toString())
        click(b.speedSp)
        // Item index 1 sets speed 1, shown as high speed mode.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals(1, YoYoUtils.getDistinguishSpeed().data)
        assertEquals("高速模式", b.speedSp.text.toString())
    }

    @Test
    fun e_soVersionOnEngineSuccess() {
        val b = open()
        DownloadUtils.initSo() // the engines start again while the screen is open: EM_SO_SUCCESS
        val aidl = YoYoAidlUtil.getInstance()
        assertTrue(aidl.nativeGetVersion().isNotEmpty() && aidl.versionMapRule().isNotEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)) // the label is set 1 s after the event
        // The label joins the native version and the map rule version.
        assertTrue(TestHost.await { b.tvSoVersion.text.toString() == "SO版本：${aidl.nativeGetVersion()} & ${aidl.versionMapRule()}" })
    }
}
