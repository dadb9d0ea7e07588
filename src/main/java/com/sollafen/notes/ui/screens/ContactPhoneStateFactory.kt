/*
 * Creates a new state for a contact phone, which starts at null until a value is set.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ContactPhoneStateFactory : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> {
        return mutableStateOf(null)
    }
}
