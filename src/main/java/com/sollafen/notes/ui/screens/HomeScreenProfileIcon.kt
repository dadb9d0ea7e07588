/*
 * Draws a 28 dp person icon whose tint shows login state: the theme's primary color when logged
 * in, its outline color otherwise.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class HomeScreenProfileIcon(
    private val isLoggedIn: Boolean,
) {
    @Composable
    operator fun invoke() {
        // The tint is read from MaterialTheme, so it follows the enclosing theme's color scheme.
        Icon(
            imageVector = Icons.Filled.Person,
            contentDescription = "Profile",
            modifier = Modifier.size(28.dp),
            tint = if (isLoggedIn) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
        )
    }
}
