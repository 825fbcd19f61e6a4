/*
 * Serializable username and password pair; both are required non-null strings.
 */
package com.rentatix.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val username: String,
    val password: String
)
