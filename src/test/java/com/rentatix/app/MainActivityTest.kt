package com.rentatix.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    @Test
    fun startsOnHomeAndEachTabOpensItsScreen() {
        val app = AppDriver()
        assertEquals(5, app.tabs().size)
        listOf("首页", "排名", "文件", "我的").forEach { assertTrue(it, app.has(it)) }
        assertTrue(app.has("录取评估"))
        app.click("排名")
        app.waitFor("墨尔本大学")
        app.click("文件")
        app.waitFor("申请材料清单")
        app.click("我的")
        app.waitFor("尚未登录")
        app.click("首页")
        app.waitFor("录取评估")
    }

    @Test
    fun darkToggleSwitchesTheTheme() {
        val app = AppDriver()
        fun brightness(): Int {
            val view = app.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val pixel = bitmap.getPixel(view.width / 2, view.height / 2)
            return Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)
        }
        assertTrue(brightness() > 600)
        app.click(app.tabs().last())
        assertTrue(brightness() < 150)
        app.click(app.tabs().last())
        assertTrue(brightness() > 600)
    }

    @Test
    @Config(qualifiers = "w900dp-h600dp")
    fun wideWindowShowsTheRail() {
        val app = AppDriver()
        val (home, rankings) = app.tabs()
        assertEquals(home.boundsInRoot.left, rankings.boundsInRoot.left)
        assertTrue(rankings.boundsInRoot.top > home.boundsInRoot.bottom - 1)
    }
}
