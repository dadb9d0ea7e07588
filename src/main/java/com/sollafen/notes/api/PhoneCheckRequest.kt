package com.sollafen.notes.api

/**
 * Body for checkPhoneVerified. The answer comes back in PhoneCheckResponse.
 */
data class PhoneCheckRequest(val phone: String)
