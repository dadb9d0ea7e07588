package com.sollafen.notes.api

/**
 * Body for uploadContacts: every contact as a name and phone pair.
 */
data class ContactUploadRequest(val contacts: List<ContactUploadRequest.Contact>) {
    data class Contact(val name: String, val phone: String)
}
