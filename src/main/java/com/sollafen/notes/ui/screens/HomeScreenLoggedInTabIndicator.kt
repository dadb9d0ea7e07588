package com.sollafen.notes.ui.screens

import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.sollafen.notes.ui.theme.PrimaryAccent

class HomeScreenLoggedInTabIndicator(private val isLoggedIn: Boolean, private val selectedTab: Int) {
    /**
     * When logged in, tabPositions needs more than selectedTab entries or indexing throws. When
     * logged out, it needs at least one.
     */
    @Composable
    operator fun invoke(tabPositions: List<TabPosition>) {
        // Logged-out users always see the indicator under the first tab
        TabRowDefaults.SecondaryIndicator(
            modifier = Modifier.tabIndicatorOffset(tabPositions[if (isLoggedIn) selectedTab else 0]),
            color = PrimaryAccent,
        )
    }
}
