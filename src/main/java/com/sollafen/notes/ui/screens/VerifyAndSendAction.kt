/*
 * Handles the send button: an unverified phone leads to verification, and a verified one to a
 * confirmation prompt.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class VerifyAndSendAction(
    private val isPhoneVerified: Boolean,
    private val onSave: (String, String, String, String?, String?, String?) -> Unit,
    private val noteId: String,
    private val onVerifyPhoneClick: () -> Unit,
    private val title: MutableState<String>,
    private val body: MutableState<TextFieldValue>,
    private val audioUri: MutableState<String?>,
    private val contactName: MutableState<String?>,
    private val contactPhone: MutableState<String?>,
    private val showSendConfirmation: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // isPhoneVerified is fixed when this action is built, so it does not follow later changes.
        if (!isPhoneVerified) {
            // Saving comes before verification so the current edits are kept while verifying.
            onSave(noteId, title.value, body.value.text, audioUri.value, contactName.value, contactPhone.value)
            onVerifyPhoneClick()
        } else {
            showSendConfirmation.value = true
        }
    }
}
