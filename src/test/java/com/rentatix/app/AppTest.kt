package com.rentatix.app

import android.graphics.*
import android.os.Looper
import androidx.compose.ui.semantics.Role
import com.rentatix.app.data.remote.ApiClient
import com.rentatix.app.data.repository.AuthRepository
import com.rentatix.app.ui.files.top10Countries
import com.rentatix.app.ui.insights.raiseFirst
import com.rentatix.app.ui.profile.ProfileViewModel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*

/** The app's jobs, run from MainActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppTest {
    private val app = AppDriver()

    @Test
    fun startsOnHomeAndEachTabOpensItsScreen() {
        assertEquals(5, app.role(Role.Tab).size)
        app.click("排名")
        app.find("墨尔本大学")
        app.click("文件")
        app.find("申请材料清单")
        app.click("我的")
        app.find("尚未登录")
        app.click("首页")
        app.find("录取评估")
    }

    @Test
    fun darkToggleSwitchesTheTheme() {
        fun luminance() = app.activity.window.decorView.let { view ->
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
            Color.luminance(bitmap.getPixel(view.width / 2, view.height / 2))
        }
        assertTrue(luminance() > 0.8f)
        app.click(app.role(Role.Tab).last())
        assertTrue(luminance() < 0.2f)
    }

    @Test
    @Config(qualifiers = "w900dp-h600dp")
    fun wideWindowShowsTheRail() {
        val (home, rankings) = app.role(Role.Tab)
        assertEquals(home.boundsInRoot.left, rankings.boundsInRoot.left)
        assertTrue(rankings.boundsInRoot.top >= home.boundsInRoot.bottom)
    }

    @Test
    fun loginHandsTheProfileOnAndLogoutRestoresTheDefaults() {
        app.login("alice", "alice123")
        app.find("GPA：91.5")
        assertTrue(app.has("雅思总分：7.5"))
        app.click("首页")
        app.find("你好，alice")
        app.click("录取评估")
        app.find("已带入 alice 的成绩")
        assertTrue(app.has("91.5"))
        app.click("返回")
        app.click("我的")
        app.click("退出登录")
        app.find("尚未登录")
        app.click("首页")
        app.click("录取评估")
        app.find("未登录，使用默认成绩")
        assertTrue(app.has("89.6") && app.has("5.0"))
    }

    @Test
    fun refusedLoginShowsTheServersErrorAndAnUnreachableServerAnError() {
        app.login("alice", "wrong")
        app.find("用户名或密码错误")

        val vm = ProfileViewModel(AuthRepository(ApiClient("http://127.0.0.1:9/")))
        vm.login("alice", "alice123")
        repeat(200) {
            if (vm.state.value.isLoading) Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(true, vm.state.value.loginError?.startsWith("网络错误"))
    }

    @Test
    fun admissionGivesAVerdictPerProgramAndRejectsValuesOutOfRange() {
        app.click("录取评估")
        app.find("墨尔本大学 计算机硕士（GPA 80.0，雅思 6.5）：雅思不足")
        app.type("雅思（0-9）", "7")
        app.find("：符合要求")
        assertFalse(app.has("不足"))
        app.type("GPA（0-100）", "82")
        app.find("：GPA 不足")
        app.type("雅思（0-9）", "5")
        app.find("：GPA 和雅思均不足")
        app.type("GPA（0-100）", "101")
        app.find("请输入有效的 GPA 和雅思")
        assertFalse(app.has("不足"))
    }

    @Test
    fun insightsAskForLoginThenPlaceTheScores() {
        app.click("背景分析")
        app.find("请先在「我的」中登录")
        app.click("返回")
        app.login("bob", "bob123")
        app.find("GPA：82.0")
        app.click("首页")
        app.click("背景分析")
        app.find("GPA 82.0：已达 80.0 线，距 85.0 线差 3.0")
        app.find("雅思 6.0：已达 6.0 线，距 6.5 线差 0.5")
        app.find("建议优先提高雅思")
        assertEquals("建议优先提高 GPA", raiseFirst(70.0, 7.0))
        assertEquals("两项均已达到最高线", raiseFirst(90.0, 7.5))
    }

    @Test
    fun rankingsShowTheChosenProgramsEntries() {
        app.click("排名")
        app.find("新加坡国立大学")
        app.click("商科")
        app.find("伦敦政治经济学院")
        assertTrue(app.has("-"))
        assertFalse(app.has("墨尔本大学"))
    }

    @Test
    fun countryReportShowsTheTableOfTen() {
        app.click("文件")
        app.click("留学国家/地区报告")
        app.find("国家/地区")
        top10Countries.forEach { app.find(it.country) }
        app.click("返回")
        app.find("申请材料清单")
    }

    @Test
    fun chatRepliesFromTheHistoryAndClearStartsOver() {
        app.click("留学助手")
        assertFalse(app.enabled("发送"))
        app.type("输入问题", "雅思要多少")
        app.click("发送")
        app.find("：「雅思要多少」")
        app.type("输入问题", "签证呢")
        app.click("发送")
        app.find("你上一个问题是「雅思要多少」")
        app.click("清空对话")
        repeat(40) { if (app.has("我：")) Thread.sleep(25) }
        assertFalse(app.has("我："))
        app.type("输入问题", "签证呢")
        app.click("发送")
        app.find("第 1 个问题：「签证呢」")
        app.click("返回")
        app.find("录取评估")
    }
}
