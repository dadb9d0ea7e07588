/*
 * Each call builds a separate Compose String state that starts as an empty string.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object TitleState :  () -> MutableState<String>  {
    override fun invoke(): MutableState<String> {
        return mutableStateOf("")
    }
}
