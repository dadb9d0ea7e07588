/*
 * Callback that hides the send confirmation by setting its flag to false.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.runtime.MutableState

private class CreateNoteHideConfirmation(
    private val showSendConfirmation: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showSendConfirmation.value = false
    }
}
