package com.rentatix.app.ui.home

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

data class HomeState(
    val isLoggedIn: Boolean = false,
    val username: String = "",
    val token: String? = null,
)

class HomeViewModel : ViewModel() {
    private val _state = MutableStateFlow(HomeState())
    val state: StateFlow<HomeState> = _state.asStateFlow()

    fun onLoginSuccess(token: String?, username: String) {
        _state.value = HomeState(isLoggedIn = true, username = username, token = token)
    }

    fun onLogout() {
        _state.value = HomeState()
    }
}
