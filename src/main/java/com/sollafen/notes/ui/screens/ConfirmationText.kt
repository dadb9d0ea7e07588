/*
 * Asks the user to confirm sending to the contact, reading contactName.value at composition so a
 * changed name updates the question.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ConfirmationText(
    private val contactName: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        Text(
            text = "Are you sure you want to send this note to " + contactName.value + "?"
        )
    }
}
