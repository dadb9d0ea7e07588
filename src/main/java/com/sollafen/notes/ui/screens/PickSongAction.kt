/*
 * Reads the audio URI at click time, which may be null, and passes it to the pick-song callback.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.runtime.MutableState

internal class PickSongAction(
    private val onPickSongClick: (String?) -> Unit,
    private val audioUri: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        onPickSongClick(audioUri.value)
    }
}
