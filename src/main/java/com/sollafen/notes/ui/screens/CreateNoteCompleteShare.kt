/*
 * Callback that first sets the shared flag to true, then runs the given completion callback.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.runtime.MutableState

private class CreateNoteCompleteShare(
    private val onCompleteSend: () -> Unit,
    private val isShared: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isShared.value = true
        onCompleteSend()
    }
}
