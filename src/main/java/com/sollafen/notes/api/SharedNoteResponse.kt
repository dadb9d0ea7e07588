package com.sollafen.notes.api

import com.google.gson.annotations.SerializedName

/**
 * A note shared with this user. Every field but id may be null; sharedAt is epoch millis.
 */
data class SharedNoteResponse(
    val id: String,
    val title: String?,
    val body: String?,
    @SerializedName("audio_url") val audioUrl: String?,
    @SerializedName("contact_name") val contactName: String?,
    @SerializedName("contact_phone_number") val contactPhoneNumber: String?,
    @SerializedName("sender_name") val senderName: String?,
    @SerializedName("sender_phone") val senderPhone: String?,
    @SerializedName("shared_at") val sharedAt: Long?
)
