package com.sollafen.notes.ui.screens

// Named lambdas for NoteDetailScreen.kt
internal object NoteDetailNoOp : () -> Unit {
    /**
     * Empty callback: invoking it has no effect.
     */
    override fun invoke() {
        // No-op
    }
}
