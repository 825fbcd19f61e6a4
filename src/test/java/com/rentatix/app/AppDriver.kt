package com.rentatix.app

import android.os.Looper
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.io.File
import java.net.Socket
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Starts MainActivity as the launcher does and drives it through the Compose semantics tree. The
 * backend stand-in (stubs/backend.py) is started on the app's port unless one already listens there.
 */
class AppDriver {
    private val roots = mutableListOf<ViewRootForTest>()

    init {
        backend
        ViewRootForTest.onViewCreatedCallback = { roots += it }
    }

    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Every node of every window on screen, the newest window (a dialog) last. */
    fun nodes(): List<SemanticsNode> {
        shadowOf(Looper.getMainLooper()).idle()
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { walk(it) }
        return roots.filter { it.view.isAttachedToWindow }.flatMap { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

    /** The nodes showing text, exact matches first. */
    fun all(text: String) = nodes().filter { node -> node.texts().any { it.contains(text) } }.sortedBy { text !in it.texts() }

    fun has(text: String) = all(text).isNotEmpty()

    /** Waits for work on background threads to reach the screen. */
    fun waitFor(text: String): SemanticsNode {
        repeat(200) {
            all(text).firstOrNull()?.let { return it }
            Thread.sleep(25)
        }
        fail("not on screen: $text; shown: ${nodes().flatMap { it.texts() }}")
        throw AssertionError()
    }

    private fun SemanticsNode.up(has: (SemanticsNode) -> Boolean): SemanticsNode =
        if (has(this)) this else parent?.up(has) ?: throw AssertionError("no action above $this")

    fun clickable(text: String) = waitFor(text).up { SemanticsActions.OnClick in it.config }

    fun isEnabled(node: SemanticsNode) = SemanticsProperties.Disabled !in node.config

    fun click(text: String) = click(clickable(text))

    fun click(node: SemanticsNode) {
        node.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Types into the text field that shows label (or holds that text). */
    fun type(label: String, value: String) {
        waitFor(label).up { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun buttons() = nodes().filter { it.config.getOrNull(SemanticsProperties.Role) == Role.Button }

    fun tabs() = nodes().filter { it.config.getOrNull(SemanticsProperties.Role) == Role.Tab }

    /** Opens the login dialog from the profile tab and signs in; its labels are blank, so fields go by order. */
    fun login(user: String, pass: String) {
        click("我的")
        click("登录")
        val fields = nodes().filter { SemanticsActions.SetText in it.config }
        fields[0].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(user))
        fields[1].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(pass))
        click(buttons().last())
    }

    companion object {
        private fun listening() = runCatching { Socket("127.0.0.1", 8000).close() }.isSuccess

        private val backend: Process? by lazy {
            if (listening()) return@lazy null
            ProcessBuilder("python3", "stubs/backend.py").redirectErrorStream(true)
                .redirectOutput(File("target/backend.log")).start().also { process ->
                Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
                repeat(100) { if (!listening()) Thread.sleep(100) }
            }
        }
    }
}
