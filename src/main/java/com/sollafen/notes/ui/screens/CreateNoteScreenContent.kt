/*
 * Renders the bottom send area of the note screen from state holders that the caller owns. When
 * isShared is true, only a "sent" label shows. Otherwise a send button appears, plus a WhatsApp
 * preview link when the recipient is explicitly unverified. Pressing send either saves the note
 * through onSave and then starts phone verification, or, when the phone is already verified, sets
 * showSendConfirmation for the caller to react to. Call invoke from a composable scope.
 */
package com.sollafen.notes.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.sollafen.notes.ui.theme.PrimaryAccent

/**
 * Holds the callbacks and state passed in. The only state this class writes is
 * showSendConfirmation; the others are read at each composition or click.
 */
private class CreateNoteScreenContent(
    private val canUploadNewNote: Boolean,
    private val isPhoneVerified: Boolean,
    private val onSave: (String, String, String, String, String, String?, Boolean) -> Unit,
    private val noteId: String,
    private val title: MutableState<String>,
    private val body: MutableState<TextFieldValue>,
    private val audioUri: MutableState<String>,
    private val contactName: MutableState<String>,
    private val contactPhone: MutableState<String?>,
    private val isRecipientVerified: MutableState<Boolean?>,
    private val onVerifyPhoneClick: () -> Unit,
    private val isShared: MutableState<Boolean>,
    private val showSendConfirmation: MutableState<Boolean>,
    private val nextUploadDate: String,
    private val context: Context
) {
    /**
     * Reading each .value during composition subscribes this call to that state, so the UI redraws
     * when, for example, isShared or contactName changes.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The sent state replaces both buttons with a label, and nothing in this class sets
            // isShared back to false.
            if (isShared.value) {
                Text(
                    "Sent to ${contactName.value}",
                    style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold),
                    color = PrimaryAccent,
                    textAlign = TextAlign.Center
                )
            } else {
                // Main Send Button
                Button(
                    onClick = {
                        if (canUploadNewNote) {
                            // Without a verified phone, the note is saved with its current fields
                            // before verification is launched, so the save call always runs first.
                            // The final argument is true unless verification is explicitly false:
                            // null gives true, true gives true and false gives false.
                            if (!isPhoneVerified) {
                                // 1. Save the note before phone verification
                                onSave(
                                    noteId,
                                    title.value,
                                    body.value.text,
                                    audioUri.value,
                                    contactName.value,
                                    contactPhone.value,
                                    isRecipientVerified.value != false
                                )
                                // 2. Start phone verification
                                onVerifyPhoneClick()
                            } else {
                                // Ask for send confirmation
                                showSendConfirmation.value = true
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = canUploadNewNote,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = PrimaryAccent)
                ) {
                    // The text follows the same flag as enabled, so a disabled button shows
                    // nextUploadDate instead of the recipient name.
                    Text(
                        text = if (canUploadNewNote) "Send to ${contactName.value}" else "Send available on $nextUploadDate",
                        style = MaterialTheme.typography.titleMedium
                    )
                }

                // Secondary "Preview" Button
                if (isRecipientVerified.value == false) {
                    // Reached only when the recipient is explicitly unverified, so contactPhone
                    // must be non-null then. Removing all but digits gives the digits-only form
                    // wa.me expects, e.g. "+30 69-1234" becomes "30691234".
                    val cleanPhone = contactPhone.value!!.replace(Regex("[^0-9]"), "")
                    // The message ends with a fixed link prefix followed by noteId, and the whole
                    // message is URL-encoded below before it goes into the query.
                    val customMessage = "Hey! Check out my note: http://192.168.43.41:8000/n/$noteId"

                    TextButton(
                        onClick = {
                            try {
                                // Uri.encode escapes spaces, colons and slashes, so the full
                                // message, link included, stays inside the text parameter.
                                val url =
                                    "https://wa.me/$cleanPhone?text=${Uri.encode(customMessage)}"
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.data = Uri.parse(url)
                                // If no installed app handles the VIEW intent, startActivity
                                // throws; any exception here, whatever its cause, ends in the same
                                // toast.
                                context.startActivity(intent)
                            } catch (e: Exception) {
                                Toast.makeText(
                                    context,
                                    "WhatsApp is not installed",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        },
                        modifier = Modifier.padding(top = 8.dp),
                        contentPadding = PaddingValues(0.dp)
                    ) {
                        Text("Preview via WhatsApp", style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }
    }
}
