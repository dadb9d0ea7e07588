/*
 * Shows the chosen contact as a "Send to" heading inside a row.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SendToLabel(
    private val contactName: MutableState<String?>
) {
    @Composable
    operator fun RowScope.invoke() {
        // If contactName is null, the template prints "Send to null".
        Text("Send to ${contactName.value}", style = MaterialTheme.typography.titleMedium)
    }
}
