/*
 * Renders a Cancel text button that closes the send confirmation by clearing its shared visibility
 * flag, without saving or sending anything.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class CancelSendButton(
private val showSendConfirmationState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // With no keys, remember keeps the first handler across recompositions.
        val onClick = remember { DismissSendConfirmation(showSendConfirmationState) }
        TextButton(onClick = onClick, content = {
            Text(text = "Cancel")
        })
    }
}
