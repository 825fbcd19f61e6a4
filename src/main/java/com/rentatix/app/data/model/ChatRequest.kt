/*
 * Serializable chat message with a clear flag that defaults to false, so a default Json
 * configuration leaves it out of the encoded output.
 */
package com.rentatix.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChatRequest(
    val message: String,
    val clear: Boolean = false
)
