package com.sollafen.notes.api

/**
 * Result of startPhoneVerification: the server's message once the code is sent.
 */
data class PhoneVerifyResponse(val message: String)
