/*
 * Renders a three-column ranking table of rank, country or region and total score, with the
 * headings in Chinese. A tinted header row is followed by one row per entry of top10Countries in
 * list order, with thin dividers between rows and the entry ranked 5 highlighted. All data and
 * colours come from top-level values read at composition, and nothing is passed in or held as
 * state.
 */
package com.rentatix.app.ui.files

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Declared on ColumnScope, so it can only be called from inside a Column's content; it takes no
 * parameters and draws whatever top10Countries holds when composed.
 */
@Composable
internal fun ColumnScope.CountryRankingTable() {
    Column {
        // Header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(RentatixBlue.copy(alpha = 0.05f))
                .padding(12.dp)
        ) {
            // Weights 0.5, 2 and 1 sum to 3.5, so rank, country and score get 1/7, 4/7 and 2/7 of
            // the width; data rows repeat the same weights so their cells line up under these
            // headings.
            Text("排名", Modifier.weight(0.5f), color = RentatixMuted, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
            Text("国家/地区", Modifier.weight(2f), color = RentatixMuted, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
            Text("总分", Modifier.weight(1f), color = RentatixMuted, fontWeight = FontWeight.Bold, textAlign = TextAlign.End, style = MaterialTheme.typography.labelMedium)
        }

        // Rows
        top10Countries.forEachIndexed { index, country ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only the entry whose rank is 5 is drawn bold in RentatixBlue. The same check
                // repeats in all three cells, so a change to it must be made in each cell or the
                // row will render mixed.
                Text(
                    text = country.rank.toString(),
                    modifier = Modifier.weight(0.5f),
                    color = if (country.rank == 5) RentatixBlue else Color.Unspecified,
                    fontWeight = if (country.rank == 5) FontWeight.Bold else FontWeight.Normal,
                    style = MaterialTheme.typography.bodyMedium
                )
                Text(
                    text = country.country,
                    modifier = Modifier.weight(2f),
                    color = if (country.rank == 5) RentatixBlue else Color.Unspecified,
                    fontWeight = if (country.rank == 5) FontWeight.Bold else FontWeight.Normal,
                    style = MaterialTheme.typography.bodyMedium
                )
                // The score is shown with one decimal in the default locale, so 92.46 becomes
                // "92.5" and a locale with a decimal comma shows "92,5".
                Text(
                    text = "%.1f".format(country.score),
                    modifier = Modifier.weight(1f),
                    color = if (country.rank == 5) RentatixBlue else Color.Unspecified,
                    fontWeight = if (country.rank == 5) FontWeight.Bold else FontWeight.Normal,
                    textAlign = TextAlign.End,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // Dividers go only between rows: with 3 entries, indices 0 and 1 each get one, giving
            // 2; a single entry or an empty list gets none.
            if (index < top10Countries.lastIndex) {
                Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp).height(1.dp).background(RentatixBorder.copy(alpha = 0.5f)))
            }
        }
    }
}
