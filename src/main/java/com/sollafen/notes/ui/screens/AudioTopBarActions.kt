/*
 * Supplies the trailing actions of a top app bar for a note's audio: a play/pause toggle that
 * appears only when a song is attached, and a song picker that is always present. Both read shared
 * mutable states, so a change to the URI or the playing flag redraws these icons on the next
 * recomposition.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.sollafen.notes.ui.theme.PrimaryAccent

internal class AudioTopBarActions(
    private val onTogglePlayback: () -> Unit,
    private val onPickSongClick: (String?) -> Unit,
    private val audioUriState: MutableState<String?>,
    private val isPlayingState: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // With no audio URI there is nothing to play, so the toggle is left out; its icon and
        // label both follow isPlayingState.
        if (audioUriState.value != null) {
            IconButton(onClick = onTogglePlayback, content = {
                Icon(
                    imageVector = if (isPlayingState.value) Icons.Default.Pause else Icons.Default.PlayArrow,
                    contentDescription = if (isPlayingState.value) "Pause" else "Play",
                    tint = PrimaryAccent,
                )
            })
        }
        // The picker receives the current URI, which is null when no song has been chosen yet.
        IconButton(onClick = { onPickSongClick(audioUriState.value) }, content = {
            Icon(Icons.Default.MusicNote, contentDescription = "Pick song")
        })
    }
}
