package com.rentatix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ProfileDto(
    val username: String,
    val gpa: Double,
    val ieltsTotal: Double,
)

@Serializable
data class ChatResponse(
    val reply: String,
)
