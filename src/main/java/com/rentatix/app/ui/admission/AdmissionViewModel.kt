package com.rentatix.app.ui.admission

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

data class TargetProgram(val name: String, val minGpa: Double, val minIelts: Double)

val targetPrograms = listOf(
    TargetProgram("墨尔本大学 计算机硕士", 80.0, 6.5),
    TargetProgram("悉尼大学 数据科学硕士", 85.0, 6.5),
    TargetProgram("新加坡国立大学 计算机硕士", 88.0, 7.0),
)

/** The GPA (0-100) and IELTS (0-9) as typed. */
data class AdmissionState(val gpa: String = "", val ielts: String = "") {
    /** A verdict for each target program, or null when either value is not a number in range. */
    fun verdicts(): List<Pair<TargetProgram, String>>? {
        val gpa = gpa.toDoubleOrNull()?.takeIf { it in 0.0..100.0 } ?: return null
        val ielts = ielts.toDoubleOrNull()?.takeIf { it in 0.0..9.0 } ?: return null
        return targetPrograms.map {
            it to when {
                gpa >= it.minGpa && ielts >= it.minIelts -> "符合要求"
                gpa >= it.minGpa -> "雅思不足"
                ielts >= it.minIelts -> "GPA 不足"
                else -> "GPA 和雅思均不足"
            }
        }
    }
}

class AdmissionViewModel : ViewModel() {
    private val _state = MutableStateFlow(AdmissionState())
    val state: StateFlow<AdmissionState> = _state.asStateFlow()

    fun setLoggedIn(gpa: Double, ielts: Double) {
        _state.value = AdmissionState(gpa.toString(), ielts.toString())
    }

    fun onGpaChange(value: String) = _state.update { it.copy(gpa = value) }

    fun onIeltsChange(value: String) = _state.update { it.copy(ielts = value) }
}
