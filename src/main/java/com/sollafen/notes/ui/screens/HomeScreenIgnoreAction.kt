package com.sollafen.notes.ui.screens

/**
 * No-op callback, behaving exactly like HomeScreenEmptyAction.
 */
object HomeScreenIgnoreAction : () -> Unit {
    override fun invoke() {}
}
