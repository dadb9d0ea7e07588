/*
 * Each call returns a newly generated random UUID as a string.
 */
package com.sollafen.notes.ui.screens

import java.util.UUID

object NoteIdGenerator : () -> String {
    override fun invoke(): String {
        return UUID.randomUUID().toString()
    }
}
