/*
 * Serializable pair of a key and a label, both required strings with no defaults.
 */
package com.rentatix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RankingProgramDto(
    val key: String,
    val label: String,
)
