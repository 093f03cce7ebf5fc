/*
 * Drives LearnActivity through Robolectric on an SDK whose engines are started once and whose
 * dictionary is loaded with three items. Helpers open the screen, tap views past the debounce and
 * wait for RecyclerView rows to bind. They also read the item codes in the result list and capture
 * pictures one at a time. Tests run in name order, and e depends on d: d learns three frames for
 * 2003 and e deletes that learned data, then checks a frame no longer maps to 2003.
 */
package com.vallaria.ui.mvvm.learn

import android.app.ProgressDialog
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cn.calmebex.yoyolib.R
import cn.calmebex.yoyolib.TestHost
import cn.calmebex.yoyolib.TestSdk
import cn.calmebex.yoyolib.core.aidl.YoYoAidlUtil
import cn.calmebex.yoyolib.core.aidl.YoYoItemInfo
import cn.calmebex.yoyolib.libs.YoYoUtils
import cn.calmebex.yoyolib.libs.bean.request.ScaleDataRequest
import com.vallaria.ui.common.enums.YoYoActivityTagEnum
import cn.calmebex.yoyolib.utils.DictionaryUtil
import com.vallaria.ui.common.enums.PriceUnitTypeEnum
import com.vallaria.ui.common.enums.ScaleTypeEnum
import com.vallaria.yoyodata.constants.ReplyCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The study screen on a SDK whose engines are up and whose dictionary holds three PLUs. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class LearnScreenTest {
    /**
     * Of these codes only 1001 and 1002 contain the digit 1, which is why setup waits for a search
     * on "1" to return two items.
     */
    private val plus = listOf("1001" to "番茄", "1002" to "生菜", "2003" to "李子")

    @Before
    fun sdk() {
        // TestSdk.inits outlives each test, so once an init has succeeded the engines and
        // dictionary are kept instead of being reloaded.
        if (TestSdk.inits.any { it.code == ReplyCode.Success }) return
        TestSdk.startEngines() // begins behind the activation check (see TestSdk)
        YoYoUtils.setScaleData(ScaleDataRequest().apply {
            isChinese2Pinyin = true
            scaleType = ScaleTypeEnum.All
            data = plus.map { (plu, name) -> YoYoItemInfo().apply { this.plu = plu; itemName = name; unitPrice = 500; unitType = PriceUnitTypeEnum.Weight; isLock = -1; isOn = -1 } }
        })
        // Waits until the dictionary's search index reflects the new items before any screen
        // opens.
        assertTrue(TestHost.await { DictionaryUtil.getInstance().getWxItemsBySearch("1").size == 2 })
    }

    /**
     * The default intent has no item extra and opens the screen in plain study mode; setup() takes
     * the activity through create, start and resume.
     */
    private fun open(intent: Intent = Intent(TestHost.app, LearnActivity::class.java)) =
        Robolectric.buildActivity(LearnActivity::class.java, intent).setup().get()

    /** A tap, on a view the user sees, past the buttons' 500 ms debounce. */
    private fun View.tap() {
        // Advancing the paused clock 600 ms makes sure the click is not swallowed by the 500 ms
        // debounce.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // Asserting isShown makes a tap on a hidden view fail the test, and performClick returns
        // true only if a click listener ran.
        assertTrue(isShown && performClick())
    }

    private fun LearnActivity.key(id: Int) = findViewById<View>(id).tap()
    private fun LearnActivity.rv(id: Int) = findViewById<RecyclerView>(id)
    /**
     * Rows are bound only after layout, so this waits until the holder at position i exists.
     */
    private fun LearnActivity.row(id: Int, i: Int): View {
        TestHost.await { rv(id).findViewHolderForAdapterPosition(i) != null }
        return rv(id).findViewHolderForAdapterPosition(i)!!.itemView
    }
    /**
     * Reads the code column of every result row in adapter order.
     */
    private fun LearnActivity.plusShown() =
        (0 until rv(R.id.rvLearnResult).adapter!!.itemCount).map { row(R.id.rvLearnResult, it).findViewById<TextView>(R.id.tv_item_code).text.toString() }
    /**
     * Falls back to the shadow's recorded toast text when the toast has no message view.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
        ?: ShadowToast.getTextOfLatestToast()
    /**
     * Each press must add exactly one picture before the next press, so the pictures are counted
     * one by one.
     */
    private fun LearnActivity.capture(n: Int) = repeat(n) {
        val before = rv(R.id.rvLearnBmp).adapter!!.itemCount
        key(R.id.btnLearnCapture)
        assertTrue(TestHost.await { rv(R.id.rvLearnBmp).adapter!!.itemCount == before + 1 })
    }

    @Test
    fun a_opensFromStudyTagAndLearnMode() {
        // The STUDY tag returns Success and leaves the started intent on the shadow application.
        assertEquals(ReplyCode.Success, YoYoUtils.startYoYoActivity(TestHost.app, YoYoActivityTagEnum.STUDY).code)
        val study = shadowOf(TestHost.app).nextStartedActivity
        assertEquals(LearnActivity::class.java.name, study.component!!.className)
        // Plain study mode starts with an empty result list until keys are pressed.
        assertEquals(0, open(study).rv(R.id.rvLearnResult).adapter!!.itemCount)

        // Learn mode for 1002 shows the name and code separated by two spaces and lists only that
        // item.
        LearnActivity.startLearnMode(TestHost.app, DictionaryUtil.getInstance().findItemInfoByPlu("1002")!!)
        val learn = open(shadowOf(TestHost.app).nextStartedActivity)
        assertEquals("生菜  1002", learn.findViewById<TextView>(R.id.tvLearnItem).text.toString())
        assertEquals(listOf("1002"), learn.plusShown())
    }

    @Test
    fun b_keypadListsMatches() {
        val screen = open()
        screen.key(R.id.bta) // 生菜 shengcai before 番茄 fanqie: the earlier match first
        assertEquals(listOf("1002", "1001"), screen.plusShown())
        // "an" is matched only by fanqie.
        screen.key(R.id.btn)
        assertEquals(listOf("1001"), screen.plusShown())
        screen.key(R.id.btDel) // "a"
        assertEquals(listOf("1002", "1001"), screen.plusShown())
        // An empty key lists nothing.
        screen.key(R.id.btDel)
        assertEquals(emptyList<String>(), screen.plusShown())
        screen.key(R.id.bts); screen.key(R.id.btc) // 生菜 shengcai: initials "sc"
        assertEquals(listOf("1002"), screen.plusShown())
    }

    @Test
    fun c_captureAddsPictureAndDeleteRemovesIt() {
        val screen = open()
        screen.capture(2)
        val pictures = screen.rv(R.id.rvLearnBmp)
        // Deletes the first of the two captured pictures.
        screen.row(R.id.rvLearnBmp, 0).findViewById<View>(R.id.btnDel).tap()
        assertEquals(1, pictures.adapter!!.itemCount)
        assertEquals("删除成功!", toast())
    }

    @Test
    fun d_saveLearnsCapturedPicturesForChosenItem() {
        val screen = open()
        // The letter l matches only lizi, so row 0 is item 2003.
        screen.key(R.id.btl)
        screen.row(R.id.rvLearnResult, 0).tap() // 李子 2003 lizi
        assertEquals("李子  2003", screen.findViewById<TextView>(R.id.tvLearnItem).text.toString())
        screen.capture(3) // the camera's three frames
        screen.key(R.id.btnLearnSave)
        assertTrue(TestHost.await { toast() == "学习完成" })
        // The progress dialog's message is still at 0% when the completion toast appears, and the
        // dialog is already dismissed.
        val progress = ShadowDialog.getLatestDialog() as ProgressDialog
        assertEquals("学习中 0%", shadowOf(progress).message.toString())
        assertFalse(progress.isShowing)
        // Saving clears the captured pictures.
        assertEquals(0, screen.rv(R.id.rvLearnBmp).adapter!!.itemCount)
        val aidl = YoYoAidlUtil.getInstance()
        // After learning, all three resource frames, whatever their file names, infer 2003 as the
        // top item.
        listOf("frame1_tomato.jpg", "frame2_lettuce.jpg", "frame3_plum.jpg").forEach {
            val frame = javaClass.getResource("/camera/$it")!!.readBytes()
            assertEquals("2003", aidl.getSkuOutputMapRule(aidl.runInferenceCommon(frame))!!.skuList[0].skuCode)
        }
    }

    @Test
    fun e_deleteLearnedDataReachesEngine() {
        LearnActivity.startLearnMode(TestHost.app, DictionaryUtil.getInstance().findItemInfoByPlu("2003")!!)
        val screen = open(shadowOf(TestHost.app).nextStartedActivity)
        // Learn mode lists only item 2003, so row 0 carries its delete button.
        screen.row(R.id.rvLearnResult, 0).findViewById<View>(R.id.delBtn).tap()
        assertTrue(TestHost.await { toast() == "删除学习数据成功" })
        val aidl = YoYoAidlUtil.getInstance()
        val frame = javaClass.getResource("/camera/frame1_tomato.jpg")!!.readBytes()
        // Relies on test d having learned this frame for 2003.
        assertTrue(aidl.getSkuOutputMapRule(aidl.runInferenceCommon(frame))!!.skuList[0].skuCode != "2003")
    }

    @Test
    fun f_longNameKeepsOneBreakWhenRowsAreDrawnAgain() {
        // Ten characters; the row name breaks once after the seventh.
        val name = "新疆阿克苏冰糖心苹果"
        YoYoUtils.setScaleData(ScaleDataRequest().apply {
            isChinese2Pinyin = true
            scaleType = ScaleTypeEnum.Increments
            data = listOf(YoYoItemInfo().apply { plu = "3004"; itemName = name; unitPrice = 900; unitType = PriceUnitTypeEnum.Weight; isLock = -1; isOn = -1 })
        })
        // The screen is opened only after 3004 is in the dictionary.
        assertTrue(TestHost.await { DictionaryUtil.getInstance().findItemInfoByPlu("3004") != null })
        val screen = open()
        screen.key(R.id.btx) // xinjiang...: the only match
        screen.row(R.id.rvLearnResult, 0).tap() // the tap redraws the rows
        assertEquals("$name  3004", screen.findViewById<TextView>(R.id.tvLearnItem).text.toString())
        // After the redraw the name still holds exactly one line break.
        assertEquals("新疆阿克苏冰糖\n心苹果", screen.row(R.id.rvLearnResult, 0).findViewById<TextView>(R.id.tv_item_name).text.toString())
    }
}
