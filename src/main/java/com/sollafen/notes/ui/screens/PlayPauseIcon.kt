/*
 * Draws one icon that follows the shared playback flag: a pause symbol while playing and a play
 * symbol otherwise, both tinted with the accent color.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.sollafen.notes.ui.theme.PrimaryAccent

internal class PlayPauseIcon(
    private val isPlaying: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Reading isPlaying.value during composition subscribes this icon to that state, so it
        // redraws when playback toggles.
        Icon(
            imageVector = if (isPlaying.value) Icons.Default.Pause else Icons.Default.PlayArrow,
            contentDescription = if (isPlaying.value) "Pause" else "Play",
            tint = PrimaryAccent
        )
    }
}
