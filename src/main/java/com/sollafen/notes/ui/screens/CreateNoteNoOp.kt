/*
 * A single shared callback instance whose invocation has no effect.
 */
package com.sollafen.notes.ui.screens

private object CreateNoteNoOp : () -> Unit {
    override fun invoke() {}
}
