package com.sollafen.notes.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.sollafen.notes.data.Note
import com.sollafen.notes.ui.theme.PrimaryAccent

internal class NoteDetailSendBar(
    private val note: Note,
    private val cleanContactName: String,
    private val isPhoneVerified: Boolean,
    private val onUpdate: (String, String, String?, String, String?, Boolean?) -> Unit,
    private val titleState: MutableState<String>,
    private val bodyState: MutableState<TextFieldValue>,
    private val audioUriState: MutableState<String?>,
    private val contactNameState: MutableState<String>,
    private val contactPhoneState: MutableState<String>,
    private val isRecipientVerifiedState: MutableState<Boolean?>,
    private val onVerifyPhoneClick: () -> Unit,
    private val isSharedState: MutableState<Boolean>,
    private val showSendConfirmationState: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Sending is offered only while both flags are false. The local flag lets the label switch
        // to "Sent" right after a successful send, before note itself reflects the share.
        if (!isSharedState.value && !note.isShared) {
            Button(
                onClick = {
                    if (!isPhoneVerified) {
                        // Unverified phone: the current edits are saved before verification
                        // starts. The last argument maps a null recipient state to true (null →
                        // true, true → true, false → false).
                        onUpdate(
                            titleState.value,
                            bodyState.value.text,
                            audioUriState.value,
                            contactNameState.value,
                            contactPhoneState.value,
                            isRecipientVerifiedState.value != false
                        )
                        onVerifyPhoneClick()
                    } else {
                        // A verified phone does not send here; this only raises the confirmation
                        // flag.
                        showSendConfirmationState.value = true
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(16.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = PrimaryAccent)
            ) {
                Text("Send to $cleanContactName", style = MaterialTheme.typography.titleMedium)
            }
        } else {
            Text(
                text = "Sent to $cleanContactName",
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(16.dp),
                color = PrimaryAccent,
                style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold),
                textAlign = TextAlign.Center
            )
        }
    }
}
