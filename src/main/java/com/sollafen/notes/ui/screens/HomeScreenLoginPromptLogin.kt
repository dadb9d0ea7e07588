package com.sollafen.notes.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Confirm login and close the prompt.
 */
internal class HomeScreenLoginPromptLogin(
    private val onLoginClick: () -> Unit,
    private val showLoginPrompt: MutableState<Boolean>
) : () -> Unit {
    /**
     * The login callback runs first; the prompt is hidden only afterwards.
     */
    override fun invoke() {
        this.onLoginClick()
        this.showLoginPrompt.value = false
    }
}
