package com.sollafen.notes.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Shows the send confirmation question; reading contactName.value here makes it recompose when the
 * name changes.
 */
@Composable
internal fun SendConfirmationText(contactName: MutableState<String>) {
    Text(
        text = "Are you sure you want to send this note to ${contactName.value}?"
    )
}
