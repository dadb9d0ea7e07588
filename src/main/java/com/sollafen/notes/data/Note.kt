package com.sollafen.notes.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One note, stored locally and sent as JSON to api/notes. createdBy null, blank or "Local User"
 * marks an own note; otherwise it holds the sender's name. formattedDate has no backing field, so
 * Room and Gson ignore it.
 */
@Entity(tableName = "notes")
data class Note(
    @PrimaryKey val id: String,
    val title: String,
    val body: String,
    val audioUri: String? = null,
    val contactName: String? = null,
    val contactPhoneNumber: String? = null,
    val createdBy: String? = null,
    val isShared: Boolean = false,
    val isRecipientVerified: Boolean = false,
    val updatedAt: Long = System.currentTimeMillis(),
    val isSynced: Boolean = false
) {
    val formattedDate: String
        get() = SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(Date(updatedAt))
}
