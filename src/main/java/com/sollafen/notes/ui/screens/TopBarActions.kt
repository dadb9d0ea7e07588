/*
 * Builds the top-bar actions: a play/pause toggle and a song picker.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class TopBarActions(
    private val togglePlayback: () -> Unit,
    private val onPickSongClick: (String?) -> Unit,
    private val audioUri: MutableState<String?>,
    private val isPlaying: MutableState<Boolean>
) {
    @Composable
    operator fun RowScope.invoke() {
        // The play/pause button appears only after an audio URI is set. Clearing the URI removes
        // it on the next recomposition.
        if (audioUri.value != null) {
            IconButton(onClick = togglePlayback) {
                PlayPauseIcon(isPlaying)()
            }
        }
        // The action is kept across recompositions, and a new one is made only when the callback
        // or the state holder changes. It reads the URI itself at click time.
        val onPickSong = remember(onPickSongClick, audioUri) {
            PickSongAction(onPickSongClick,audioUri)
        }
        IconButton(onClick = onPickSong) {
            Icon(Icons.Default.MusicNote, contentDescription = "Pick song")
        }
    }
}
