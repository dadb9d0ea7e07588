/*
 * A do-nothing () -> Unit, for callbacks that must be supplied.
 */
package com.sollafen.notes.ui.screens

internal object HomeScreenNoOp : () -> Unit {
    override fun invoke() {
    }
}
