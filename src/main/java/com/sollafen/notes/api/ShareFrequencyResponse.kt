package com.sollafen.notes.api

import com.google.gson.annotations.SerializedName

/**
 * The optional fields may be null, for example when canShare is true.
 */
data class ShareFrequencyResponse(
    @SerializedName("can_share") val canShare: Boolean,
    val message: String?,
    @SerializedName("cooldown_days") val cooldownDays: Int?,
    @SerializedName("next_allowed_at") val nextAllowedAt: String?,
    @SerializedName("days_remaining") val daysRemaining: Int?
)
