package com.sollafen.notes.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

class HomeScreenMyLettersTabText(private val isLoggedIn: Boolean, private val selectedTab: Int) {
    @Composable
    operator fun invoke() {
        // Bold only when logged in with tab 1 selected. Logged-out users always see normal weight.
        Text("My Letters",
            fontWeight = if (isLoggedIn && selectedTab == 1) FontWeight.Bold else FontWeight.Normal,
            style = MaterialTheme.typography.bodyLarge)
    }
}
