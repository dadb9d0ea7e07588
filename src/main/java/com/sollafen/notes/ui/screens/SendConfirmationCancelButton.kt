/*
 * A white Cancel text button that closes the send confirmation by setting its flag to false,
 * without calling any send callback.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

@Composable
internal fun SendConfirmationCancelButton(showSendConfirmation: MutableState<Boolean>) {
    TextButton(onClick = { showSendConfirmation.value = false }) {
        Text("Cancel", color = Color.White)
    }
}
