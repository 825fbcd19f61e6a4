package com.rentatix.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Data Transfer Objects for communicating with the backend API.
 */
@Serializable
data class LoginResponse(
    val token: String? = null,
    val error: String? = null,
)
