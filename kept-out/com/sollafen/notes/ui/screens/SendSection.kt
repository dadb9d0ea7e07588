/*
 * Renders the bottom of the note screen from shared Compose state. While isShared is false it
 * shows a full-width accent button labelled with the contact's name. Once isShared is true it
 * swaps the button for a bold, centered label. Every field comes from the caller, and the
 * MutableState fields are read live, so changes made elsewhere to contactName or isShared
 * recompose this section. The button's click handler is a SendAction built from the same values
 * plus showSendConfirmation, and ConfirmSend is one place that flips isShared to true.
 */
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.sollafen.notes.ui.theme.primaryAccent

// Bottom area of the note screen: a send button, or a "sent" label once the note has been shared.
internal class SendSection(
    private val isPhoneVerified: Boolean,
    private val onSave: (String?, String, String, String?, String?, String?) -> Unit,
    private val noteId: String?,
    private val title: MutableState<String>,
    private val body: MutableState<TextFieldValue>,
    private val audioUri: MutableState<String?>,
    private val contactName: MutableState<String>,
    private val contactPhone: MutableState<String>,
    private val onVerifyPhoneClick: () -> Unit,
    private val isShared: MutableState<Boolean>,
    private val showSendConfirmation: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Reading isShared.value here subscribes this composition to it, so setting it to true
        // anywhere swaps the button for the label on the next recomposition.
        if (isShared.value) {
            Text(
                text = "Sent to " + contactName.value,
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(16.dp),
                color = primaryAccent,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge
                    .copy(fontWeight = FontWeight.Bold)
            )
        } else {
            Button(
                onClick = remember(
                    isPhoneVerified,
                    onSave,
                    noteId,
                    title,
                    body,
                    audioUri,
                    contactName,
                    contactPhone,
                    onVerifyPhoneClick
                ) {
                    SendAction(
                        isPhoneVerified,
                        onSave,
                        noteId,
                        onVerifyPhoneClick,
                        title,
                        body,
                        audioUri,
                        contactName,
                        contactPhone,
                        showSendConfirmation
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(16.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = primaryAccent
                )
            ) {
                Text(text = "Send to " + contactName.value)
            }
        }
    }
}
