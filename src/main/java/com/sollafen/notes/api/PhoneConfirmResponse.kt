package com.sollafen.notes.api

/**
 * Successful confirmation returns a message and the server's AuthUser.
 */
data class PhoneConfirmResponse(
    val message: String,
    val user: AuthUser
)
