package com.sollafen.notes.ui.screens

/**
 * No-op callback, behaving exactly like HomeScreen1.
 */
object HomeScreen2 : () -> Unit {
    override fun invoke() {}
}
