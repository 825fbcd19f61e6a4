package com.rentatix.app.data.remote

import com.rentatix.app.data.model.ChatRequest
import com.rentatix.app.data.model.LoginRequest
import com.rentatix.app.data.remote.dto.ChatResponse
import com.rentatix.app.data.remote.dto.LoginResponse
import com.rentatix.app.data.remote.dto.ProfileDto
import com.rentatix.app.data.remote.dto.RankingEntryDto
import com.rentatix.app.data.remote.dto.RankingProgramDto
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/** The backend's HTTP API. Blocking: call it off the main thread. */
class ApiClient(private val baseUrl: String) {
    private val json = Json { ignoreUnknownKeys = true }

    /** A refused login comes back with its error; other calls throw the server's error. */
    fun login(body: LoginRequest): LoginResponse =
        json.decodeFromString(call("POST", "api/login", json.encodeToString(body), errorBody = true))

    fun profile(token: String?): ProfileDto = json.decodeFromString(call("GET", "api/profile", token = token))

    fun programs(): List<RankingProgramDto> = json.decodeFromString(call("GET", "api/rankings/programs"))

    fun rankings(key: String): List<RankingEntryDto> = json.decodeFromString(call("GET", "api/rankings/$key"))

    fun chat(body: ChatRequest, token: String?): ChatResponse =
        json.decodeFromString(call("POST", "api/chat", json.encodeToString(body), token))

    private fun call(method: String, path: String, body: String? = null, token: String? = null, errorBody: Boolean = false): String {
        val conn = URL(baseUrl + path).openConnection() as HttpURLConnection
        conn.requestMethod = method
        conn.connectTimeout = 5000
        conn.readTimeout = 10000
        token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            conn.outputStream.use { it.write(body.toByteArray()) }
        }
        val ok = conn.responseCode in 200..299
        val text = (if (ok) conn.inputStream else conn.errorStream)?.bufferedReader()?.use { it.readText() }.orEmpty()
        if (!ok && !errorBody) {
            throw IOException(runCatching { json.decodeFromString<LoginResponse>(text).error }.getOrNull() ?: "HTTP ${conn.responseCode}")
        }
        return text
    }
}
