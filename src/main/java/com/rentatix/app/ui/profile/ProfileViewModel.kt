package com.rentatix.app.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rentatix.app.data.repository.AuthRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

data class ProfileState(
    val isLoggedIn: Boolean = false,
    val username: String = "",
    val gpa: Double = 0.0,
    val ieltsTotal: Double = 0.0,
    val showLogin: Boolean = false,
    val loginError: String? = null,
    val isLoading: Boolean = false,
)

class ProfileViewModel(private val authRepo: AuthRepository) : ViewModel() {
    private val _state = MutableStateFlow(ProfileState())
    val state: StateFlow<ProfileState> = _state.asStateFlow()

    fun showLogin() = _state.update { it.copy(showLogin = true, loginError = null) }

    fun hideLogin() = _state.update { it.copy(showLogin = false, loginError = null) }

    /** Logs in, then loads the profile; a refused login keeps the server's error for the dialog. */
    fun login(user: String, pass: String) {
        _state.update { it.copy(isLoading = true, loginError = null) }
        viewModelScope.launch {
            val next = try {
                withContext(Dispatchers.IO) {
                    val answer = authRepo.login(user, pass)
                    if (answer.token == null) {
                        _state.value.copy(loginError = answer.error ?: "登录失败")
                    } else {
                        val profile = authRepo.profile()
                        _state.value.copy(isLoggedIn = true, username = profile.username, gpa = profile.gpa,
                            ieltsTotal = profile.ieltsTotal, showLogin = false)
                    }
                }
            } catch (e: Exception) {
                _state.value.copy(loginError = "网络错误：${e.message}")
            }
            _state.value = next.copy(isLoading = false)
        }
    }

    fun logout() {
        authRepo.logout()
        _state.value = ProfileState()
    }
}
