/*
 * Clears showSendConfirmation when invoked as a plain no-argument click callback.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.runtime.MutableState

internal class CancelSend(
    private val showSendConfirmation: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showSendConfirmation.value = false
    }
}
