package com.rentatix.app.data.repository

import com.rentatix.app.data.model.LoginRequest
import com.rentatix.app.data.remote.ApiClient
import com.rentatix.app.data.remote.dto.LoginResponse
import com.rentatix.app.data.remote.dto.ProfileDto

/** Holds the session's token. Blocking calls: run them off the main thread. */
class AuthRepository(private val api: ApiClient) {
    var token: String? = null
        private set

    fun login(username: String, password: String): LoginResponse =
        api.login(LoginRequest(username, password)).also { token = it.token }

    fun profile(): ProfileDto = api.profile(token)

    fun logout() {
        token = null
    }
}
