/*
 * Draws the content of a record button inside a row: a microphone icon, an 8 dp gap, and a label
 * chosen by whether an audio URI is already selected.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class RecordButtonContent(
    private val selectedAudioUri: MutableState<String?>
) {
    @Composable
    operator fun RowScope.invoke() {
        Icon(Icons.Default.Mic, null)
        Spacer(Modifier.width(8.dp))
        // A null selection reads "Start Recording"; any non-null URI, including one set by a
        // finished recording, reads "Record New Audio".
        Text(if (selectedAudioUri.value == null) "Start Recording" else "Record New Audio")
    }
}
