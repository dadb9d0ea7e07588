/*
 * Wraps ConfirmSend in a Send text button and caches the callback, so recompositions do not build
 * a new ConfirmSend each time.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.TextFieldValue

internal class ConfirmSendButton(
    private val onSave: (String?, String, String, String?, String?, String?) -> Unit,
    private val noteId: String?,
    private val title: MutableState<String>,
    private val body: MutableState<TextFieldValue>,
    private val audioUri: MutableState<String?>,
    private val contactName: MutableState<String>,
    private val contactPhone: MutableState<String>,
    private val onNotifyBackendShare: (String?) -> Unit,
    private val isShared: MutableState<Boolean>,
    private val onCompleteSend: () -> Unit,
    private val showSendConfirmation: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = remember(
                onSave,
                noteId,
                title,
                body,
                audioUri,
                contactName,
                contactPhone,
                onNotifyBackendShare,
                isShared,
                onCompleteSend
            ) {
                ConfirmSend(
                    onSave,
                    noteId,
                    onNotifyBackendShare,
                    onCompleteSend,
                    showSendConfirmation,
                    title,
                    body,
                    audioUri,
                    contactName,
                    contactPhone,
                    isShared
                )
            }
        ) {
            // Clicking runs ConfirmSend, which also sets isShared, so SendSection then shows its
            // sent label.
            Text("Send")
        }
    }
}
