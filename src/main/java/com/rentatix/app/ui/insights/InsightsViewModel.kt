package com.rentatix.app.ui.insights

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Common requirement lines of master's programmes, lowest first. */
val gpaLines = listOf(80.0, 85.0, 90.0)
val ieltsLines = listOf(6.0, 6.5, 7.0)

data class InsightsState(val gpa: Double? = null, val ielts: Double? = null)

class InsightsViewModel : ViewModel() {
    private val _state = MutableStateFlow(InsightsState())
    val state: StateFlow<InsightsState> = _state.asStateFlow()

    fun setLoggedIn(gpa: Double, ielts: Double) {
        _state.value = InsightsState(gpa, ielts)
    }
}

/** The highest line that value meets, and how far it is from the next one. */
fun standing(value: Double, lines: List<Double>): String =
    (lines.lastOrNull { value >= it }?.let { "已达 $it 线" } ?: "未达 ${lines.first()} 线") +
        (lines.firstOrNull { value < it }?.let { "，距 $it 线差 ${"%.1f".format(it - value)}" } ?: "，已达最高线")

/** The score to raise first: the one further below its highest line, measured against that line. */
fun raiseFirst(gpa: Double, ielts: Double): String {
    val gpaGap = (gpaLines.last() - gpa).coerceAtLeast(0.0) / gpaLines.last()
    val ieltsGap = (ieltsLines.last() - ielts).coerceAtLeast(0.0) / ieltsLines.last()
    return when {
        gpaGap == 0.0 && ieltsGap == 0.0 -> "两项均已达到最高线"
        ieltsGap >= gpaGap -> "建议优先提高雅思"
        else -> "建议优先提高 GPA"
    }
}
