/*
 * Creates a new body state holding empty text, with the cursor at position zero, for a note's body
 * field.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.input.TextFieldValue

internal object BodyStateFactory : () -> MutableState<TextFieldValue> {
    override fun invoke(): MutableState<TextFieldValue> {
        return mutableStateOf(TextFieldValue(""))
    }
}
