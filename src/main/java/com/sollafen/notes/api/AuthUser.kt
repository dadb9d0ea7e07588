package com.sollafen.notes.api

import com.google.gson.annotations.SerializedName

/**
 * The signed-in user as the server reports it. Name, email and phone may be null.
 */
data class AuthUser(
    val id: Long,
    val name: String?,
    val email: String?,
    val phone: String?,
    @SerializedName("phone_verified") val phoneVerified: Boolean
)
