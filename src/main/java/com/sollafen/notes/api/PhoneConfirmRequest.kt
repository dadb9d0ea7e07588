package com.sollafen.notes.api

/**
 * Body for confirmPhoneVerification: the phone number plus the code sent to it.
 */
data class PhoneConfirmRequest(val phone: String, val code: String)
