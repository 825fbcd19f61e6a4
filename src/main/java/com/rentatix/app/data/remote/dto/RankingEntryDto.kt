/*
 * Serializable ranking row: school is required, while city, qs, the and usn default to null when
 * missing from the input.
 */
package com.rentatix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RankingEntryDto(
    val school: String,
    val city: String? = null,
    val qs: String? = null,
    val the: String? = null,
    val usn: String? = null,
)
