/*
 * Clears showSendConfirmation, the same effect as CancelSend, when run as a no-argument callback.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.runtime.MutableState

internal class DismissConfirmation(
    private val showSendConfirmation: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showSendConfirmation.value = false
    }
}
