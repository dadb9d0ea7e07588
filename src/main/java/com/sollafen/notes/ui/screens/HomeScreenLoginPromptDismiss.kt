package com.sollafen.notes.ui.screens

import androidx.compose.runtime.MutableState

internal class HomeScreenLoginPromptDismiss(
    private val showLoginPrompt: MutableState<Boolean>
) : () -> Unit {
    /**
     * Dismisses the login prompt without calling any login callback.
     */
    override fun invoke() {
        this.showLoginPrompt.value = false
    }
}
