package com.sollafen.notes.api

/**
 * Result of checkPhoneVerified: whether the server considers the phone verified.
 */
data class PhoneCheckResponse(val verified: Boolean)
