/*
 * Serializable wrapper around one required token string field.
 */
package com.rentatix.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val token: String
)
