package com.sollafen.notes.api

import com.google.gson.annotations.SerializedName

/**
 * The SerializedName annotations map the server's snake_case keys. nextPageUrl may be null.
 */
data class PaginatedSharedNoteResponse(
    @SerializedName("current_page") val currentPage: Int,
    val data: List<SharedNoteResponse>,
    @SerializedName("last_page") val lastPage: Int,
    @SerializedName("next_page_url") val nextPageUrl: String?,
    val total: Int
)
