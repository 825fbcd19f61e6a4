package com.rentatix.app

import android.os.Looper
import com.rentatix.app.data.remote.ApiClient
import com.rentatix.app.data.repository.AuthRepository
import com.rentatix.app.ui.profile.ProfileViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @Test
    fun loginShowsProfileAndHandsItOnThenLogoutRestoresDefaults() {
        val app = AppDriver()
        app.login("alice", "alice123")
        app.waitFor("GPA：91.5")
        assertTrue(app.has("雅思总分：7.5"))
        assertTrue(app.has("alice"))
        app.click("首页")
        app.waitFor("你好，alice")
        app.click("录取评估")
        app.waitFor("已带入 alice 的成绩")
        assertTrue(app.has("91.5"))
        app.click("返回")

        app.click("我的")
        app.click("退出登录")
        app.waitFor("尚未登录")
        app.click("首页")
        app.click("录取评估")
        app.waitFor("未登录，使用默认成绩")
        assertTrue(app.has("89.6"))
        assertTrue(app.has("5.0"))
    }

    @Test
    fun refusedLoginShowsTheServersErrorInTheDialog() {
        val app = AppDriver()
        app.login("alice", "wrong")
        app.waitFor("用户名或密码错误")
        assertFalse(app.has("退出登录"))
    }

    @Test
    fun unreachableServerGivesAnError() {
        val vm = ProfileViewModel(AuthRepository(ApiClient("http://127.0.0.1:9/")))
        vm.login("alice", "alice123")
        repeat(200) {
            if (!vm.state.value.isLoading) return@repeat
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertFalse(vm.state.value.isLoggedIn)
        assertEquals(true, vm.state.value.loginError?.startsWith("网络错误"))
    }
}
