/*
 * Holds five shared composable lambdas that start as empty bodies; code in the module can read
 * them, but only this object can replace them.
 */
package com.rentatix.app.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Composable lambdas used by the chat screen, created once and shared.
internal object ComposableSingletonsChatScreenKt {
    internal var `lambda-1`: @Composable () -> Unit = {}
        private set
    internal var `lambda-2`: @Composable () -> Unit = {}
        private set
    /**
     * Runs with a RowScope receiver, so its body may use row-only modifiers.
     */
    internal var `lambda-3`: @Composable RowScope.() -> Unit = {}
        private set
    internal var `lambda-4`: @Composable () -> Unit = {}
        private set
    /**
     * Runs inside a lazy list item, with LazyItemScope as receiver.
     */
    internal var `lambda-5`: @Composable LazyItemScope.() -> Unit = {}
        private set
}
