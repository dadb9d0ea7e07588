/*
 * Renders a white "Send" text button for the send flow. Its click handler comes from
 * SendNoteClick, which receives every callback and state holder passed in here, so this composable
 * owns none of that state.
 */
package com.sollafen.notes.ui.screens

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.TextFieldValue
import com.sollafen.notes.data.Note

@Composable
internal fun SendNoteButton(
    onUpdate: (String, String, String, String, String, Boolean) -> Unit,
    onNotifyBackendShare: (String, () -> Unit, (String) -> Unit) -> Unit,
    note: Note,
    showSendConfirmation: MutableState<Boolean>,
    title: MutableState<String>,
    body: MutableState<TextFieldValue>,
    audioUri: MutableState<String>,
    contactName: MutableState<String>,
    contactPhone: MutableState<String>,
    isRecipientVerified: MutableState<Boolean>,
    onCompleteSend: () -> Unit,
    isShared: MutableState<Boolean>,
    context: Context
) {
    // SendNoteClick is called again on each recomposition, so the handler always sees the current
    // parameters.
    TextButton(onClick = SendNoteClick(onUpdate, onNotifyBackendShare, note, showSendConfirmation, title, body, audioUri, contactName, contactPhone, isRecipientVerified, onCompleteSend, isShared, context)) {
        Text("Send", color = Color.White)
    }
}
