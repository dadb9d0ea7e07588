/*
 * A reusable click handler that hides the send confirmation by setting its flag to false.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.runtime.MutableState

class DismissSendConfirmation(
private val showSendConfirmationState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showSendConfirmationState.value = false
    }
}
