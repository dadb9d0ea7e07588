/*
 * Finds the display name of a device contact by phone number through the contacts provider's
 * phone-lookup URI. It returns null for a blank number or when nothing matches.
 */
package com.sollafen.notes.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.ContactsContract

object ContactLookupUtils {

    fun getLocalContactName(context: Context, phoneNumber: String?): String? {
        if (phoneNumber.isNullOrBlank()) return null

        val resolver: ContentResolver = context.contentResolver
        // The number is encoded as a path segment, so characters such as + or # stay intact in the
        // filter URI.
        val uri = Uri.withAppendedPath(
            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            Uri.encode(phoneNumber)
        )

        val projection = arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME)

        // use closes the cursor on every exit, including the early return. A null cursor from
        // query falls through to null.
        resolver.query(uri, projection, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val index = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)
                // Only the first matching row is read, and a missing column yields null.
                if (index >= 0) return cursor.getString(index)
            }
        }
        return null
    }
}
