package com.sollafen.notes.api

/**
 * Body for startPhoneVerification. Only the phone number is sent.
 */
data class PhoneVerifyRequest(val phone: String)
