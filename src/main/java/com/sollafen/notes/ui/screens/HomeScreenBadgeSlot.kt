/*
 * Draws a sync icon in a BadgedBox and shows a small accent-colored badge on it only when the flag
 * is true.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.foundation.layout.offset
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.sollafen.notes.ui.theme.PrimaryAccent

/**
 * The flag is fixed for each instance, so the badge only changes when a new instance is built with
 * a different value.
 */
internal class HomeScreenBadgeSlot(
    private val hasNewNotes: Boolean,
) {
    @Composable
    operator fun invoke() {
        BadgedBox(
            badge = {
                if (hasNewNotes) {
                    // The badge is moved 4 dp left and 4 dp down from its default spot.
                    Badge(
                        modifier = Modifier.offset(x = (-4).dp, y = 4.dp),
                        containerColor = PrimaryAccent,
                    )
                }
            },
            content = { Icon(imageVector = Icons.Filled.Sync, contentDescription = "Sync") },
        )
    }
}
