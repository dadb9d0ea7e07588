/*
 * Emits two tabs, "Shared" at index 0 and "My Notes" at index 1, as direct children of the tab row
 * that invokes this. A tab is shown selected with a bold label only when the stored index matches.
 * A click only reports its index through the callback and leaves the stored value unchanged, so
 * the caller must rebuild this with the new index.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class HomeScreenTabs(
    private val selectedTab: Int,
    private val onTabSelected: (Int) -> Unit,
) {
    @Composable
    operator fun invoke() {
        Tab(
            selected = this.selectedTab == 0,
            onClick = { onTabSelected(0) },
            text = {
                Text(
                    text = "Shared",
                    fontWeight = if (selectedTab == 0) FontWeight.Bold else FontWeight.Normal,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        )
        // This tab's index 1 must match the index given to the indicator when this tab is
        // selected.
        Tab(
            selected = this.selectedTab == 1,
            onClick = { onTabSelected(1) },
            text = {
                Text(
                    text = "My Notes",
                    fontWeight = if (selectedTab == 1) FontWeight.Bold else FontWeight.Normal,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        )
    }
}
