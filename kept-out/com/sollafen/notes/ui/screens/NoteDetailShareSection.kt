/*
 * Shows the bottom share area of a note's detail screen. Once the note is shared, this is a
 * centered bold "Sent to" label. Otherwise it is a full-width accent button labelled with the
 * contact's name. The button's click goes to NoteDetailShareAction, which receives the
 * verification status, the edit states, the update and verify-phone callbacks, and the
 * confirmation flag.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.sollafen.notes.data.Note
import com.sollafen.notes.ui.theme.primaryAccent

internal class NoteDetailShareSection(
    private val note: Note,
    private val cleanContactName: String,
    private val isPhoneVerified: Boolean,
    private val onUpdate: (String, String, String?, String?, String?) -> Unit,
    private val titleState: MutableState<String>,
    private val bodyState: MutableState<TextFieldValue>,
    private val audioUriState: MutableState<String?>,
    private val contactNameState: MutableState<String>,
    private val contactPhoneState: MutableState<String>,
    private val onVerifyPhoneClick: () -> Unit,
    private val isSharedState: MutableState<Boolean>,
    private val showSendConfirmationState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Once the note has been shared, a label replaces the send button
        if (isSharedState.value || note.isShared) {
            // Either flag is enough, so the label appears as soon as isSharedState is set, even
            // while note still reports isShared as false.
            Text(text = "Sent to " + cleanContactName, modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(16.dp), color = primaryAccent, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold))
        } else {
            // showSendConfirmationState is passed to the action but is not a key, so the
            // remembered action keeps the first state object it received.
            val onClick = remember(isPhoneVerified, onUpdate, titleState, bodyState, audioUriState, contactNameState, contactPhoneState, onVerifyPhoneClick) {
                NoteDetailShareAction(isPhoneVerified, onUpdate, onVerifyPhoneClick, titleState, bodyState, audioUriState, contactNameState, contactPhoneState, showSendConfirmationState)
            }
            // navigationBarsPadding keeps the button above the system navigation bar. Both
            // branches use the same modifiers, so the label and the button take the same space.
            Button(onClick = onClick, modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(16.dp), shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = primaryAccent), content = {
                Text(text = "Send to $cleanContactName", style = MaterialTheme.typography.titleMedium)
            })
        }
    }
}
