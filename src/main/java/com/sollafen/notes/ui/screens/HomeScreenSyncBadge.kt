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

class HomeScreenSyncBadge(private val hasNewNotes: Boolean) {
    @Composable
    operator fun invoke() {
        // The badge slot stays empty unless hasNewNotes is true. The offset moves the dot 4dp left
        // and 4dp down.
        BadgedBox(badge = {
            if (hasNewNotes) Badge(modifier = Modifier.offset(x = (-4).dp, y = 4.dp),
                    containerColor = PrimaryAccent)
        }, content = { Icon(imageVector = Icons.Filled.Sync, contentDescription = "Sync") })
    }
}
