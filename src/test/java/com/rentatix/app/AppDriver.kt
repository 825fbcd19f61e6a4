package com.rentatix.app

import android.os.Looper
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.*
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts MainActivity as the launcher does and drives it through the Compose semantics tree. */
class AppDriver {
    private val roots = mutableListOf<ViewRootForTest>()

    init {
        ViewRootForTest.onViewCreatedCallback = { roots += it }
    }

    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Every node of every window on screen, a dialog's last. */
    fun nodes(): List<SemanticsNode> {
        shadowOf(Looper.getMainLooper()).idle()
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { walk(it) }
        return roots.filter { it.view.isAttachedToWindow }.flatMap { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

    private fun all(text: String) = nodes().filter { node -> node.texts().any { it.contains(text) } }

    fun has(text: String) = all(text).isNotEmpty()

    /** The node showing text, exact matches first, once work on other threads has brought it. */
    fun find(text: String): SemanticsNode {
        repeat(200) {
            all(text).minByOrNull { text !in it.texts() }?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("not shown: $text; shown: ${nodes().flatMap { it.texts() }}")
    }

    private fun SemanticsNode.up(action: Any): SemanticsNode =
        if (config.any { it.key == action }) this else parent?.up(action) ?: throw AssertionError("no $action")

    fun role(role: Role) = nodes().filter { it.config.getOrNull(SemanticsProperties.Role) == role }

    fun enabled(text: String) = SemanticsProperties.Disabled !in find(text).up(SemanticsActions.OnClick).config

    fun click(text: String) = click(find(text))

    fun click(node: SemanticsNode) {
        node.up(SemanticsActions.OnClick).config[SemanticsActions.OnClick].action!!()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Types into the text field that shows or holds label. */
    fun type(label: String, value: String) = type(find(label), value)

    fun type(node: SemanticsNode, value: String) {
        node.up(SemanticsActions.SetText).config[SemanticsActions.SetText].action!!(AnnotatedString(value))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Signs in through the profile tab's dialog, whose labels are blank: fields and buttons go by order. */
    fun login(user: String, pass: String) {
        click("我的")
        click("登录")
        val fields = nodes().filter { SemanticsActions.SetText in it.config }
        type(fields[0], user)
        type(fields[1], pass)
        click(role(Role.Button).last())
    }
}
