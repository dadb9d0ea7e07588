package com.sollafen.notes.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

class HomeScreenSharedTabText(private val isLoggedIn: Boolean, private val selectedTab: Int) {
    @Composable
    operator fun invoke() {
        // Bold when logged out or when tab 0 is selected, matching the indicator forced onto tab
        // 0.
        Text("Shared",
            fontWeight = if (isLoggedIn && selectedTab != 0) FontWeight.Normal else FontWeight.Bold,
            style = MaterialTheme.typography.bodyLarge)
    }
}
