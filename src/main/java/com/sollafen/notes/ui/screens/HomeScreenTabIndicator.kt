/*
 * Draws the accent-colored underline under the selected tab, placed using the TabPosition list
 * that the tab row passes in.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRowDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.sollafen.notes.ui.theme.PrimaryAccent

internal class HomeScreenTabIndicator(
    private val selectedTab: Int,
) {
    @Composable
    operator fun invoke(tabPositions: List<TabPosition>) {
        TabRowDefaults.SecondaryIndicator(
            modifier = with(TabRowDefaults) { Modifier.tabIndicatorOffset(tabPositions.get(selectedTab)) },
            color = PrimaryAccent
        )
    }
}
