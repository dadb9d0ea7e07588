/*
 * Draws the top-bar back arrow, and pressing it saves the note if needed before leaving the
 * screen.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.TextFieldValue

internal class SaveButton(
    private val title: MutableState<String>,
    private val body: MutableState<TextFieldValue>,
    private val audioUri: MutableState<String?>,
    private val contactName: MutableState<String?>,
    private val onSave: (String, String, String, String?, String?, String?) -> Unit,
    private val noteId: String,
    private val contactPhone: MutableState<String?>,
    private val onBack: () -> Unit
) {
    @Composable
    operator fun invoke() {
        // The keys are the state holders and callbacks themselves, not their current values, so
        // typing does not rebuild the click action. The action still sees the latest title and
        // body because SaveNoteAndBack reads each .value only when clicked.
        IconButton(onClick = remember(title, body, audioUri, contactName, onSave, noteId, contactPhone, onBack) {
            SaveNoteAndBack(onSave,noteId,onBack,title,body,audioUri,contactName,contactPhone)
        }) {
            // The button shows a back arrow, but its click also runs the save step first.
            Icon(Icons.Default.ArrowBack, contentDescription = "Back")
        }
    }
}
