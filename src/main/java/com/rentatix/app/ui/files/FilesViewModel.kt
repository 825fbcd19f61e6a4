package com.rentatix.app.ui.files

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel

val RentatixBlue = Color(0xFF2563EB)
val RentatixMuted = Color(0xFF64748B)
val RentatixBorder = Color(0xFFCBD5E1)

data class CountryScore(val rank: Int, val country: String, val score: Double)

val top10Countries = listOf(
    CountryScore(1, "美国", 96.4),
    CountryScore(2, "英国", 93.1),
    CountryScore(3, "澳大利亚", 90.7),
    CountryScore(4, "加拿大", 89.2),
    CountryScore(5, "新加坡", 87.5),
    CountryScore(6, "德国", 85.3),
    CountryScore(7, "日本", 83.8),
    CountryScore(8, "荷兰", 82.1),
    CountryScore(9, "新西兰", 80.6),
    CountryScore(10, "爱尔兰", 78.9),
)

data class Document(val title: String, val text: String, val showsCountryTable: Boolean = false)

class FilesViewModel : ViewModel() {
    val documents = listOf(
        Document("留学国家/地区报告", "各留学目的地综合评分前十名。", showsCountryTable = true),
        Document("申请材料清单", "成绩单、雅思成绩、个人陈述、推荐信和简历。"),
    )

    var selected by mutableStateOf<Document?>(null)
        private set

    fun select(document: Document) {
        selected = document
    }
}
