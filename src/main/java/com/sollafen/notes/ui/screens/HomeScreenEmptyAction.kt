package com.sollafen.notes.ui.screens

/**
 * Callback that does nothing, so invoking it never has side effects.
 */
object HomeScreenEmptyAction : () -> Unit {
    override fun invoke() {}
}
