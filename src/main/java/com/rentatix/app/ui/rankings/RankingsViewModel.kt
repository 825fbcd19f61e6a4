package com.rentatix.app.ui.rankings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rentatix.app.RentatixApplication
import com.rentatix.app.data.remote.dto.RankingEntryDto
import com.rentatix.app.data.remote.dto.RankingProgramDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

data class RankingsState(
    val programs: List<RankingProgramDto> = emptyList(),
    val selected: String? = null,
    val entries: List<RankingEntryDto> = emptyList(),
    val error: String? = null,
)

class RankingsViewModel : ViewModel() {
    private val api = RentatixApplication.instance.api
    private val _state = MutableStateFlow(RankingsState())
    val state: StateFlow<RankingsState> = _state.asStateFlow()
    private var job: Job? = null

    init {
        load()
    }

    /** Loads the programs while none are loaded, then the entries of key, or of the first program. */
    fun load(key: String? = _state.value.selected) {
        job?.cancel()
        _state.update { it.copy(selected = key, error = null) }
        job = viewModelScope.launch {
            try {
                val programs = _state.value.programs.ifEmpty { withContext(Dispatchers.IO) { api.programs() } }
                val chosen = key ?: programs.firstOrNull()?.key
                val entries = chosen?.let { withContext(Dispatchers.IO) { api.rankings(it) } }.orEmpty()
                _state.update { it.copy(programs = programs, selected = chosen, entries = entries) }
            } catch (e: java.io.IOException) {
                _state.update { it.copy(error = "加载失败：${e.message}") }
            }
        }
    }
}
