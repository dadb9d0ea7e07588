/*
 * Shows the confirmation question that names the contact. Reading contactNameState.value during
 * composition makes the text update when that name changes.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ConfirmSendText(
private val contactNameState: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        Text(text = "Are you sure you want to send this note to " + contactNameState.value + "?")
    }
}
