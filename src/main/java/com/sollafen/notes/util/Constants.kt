/*
 * Holds compile-time string constants that other code can read without an instance.
 */
package com.sollafen.notes.util

object Constants {
    const val WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com"
    const val BASE_URL_PROD = "https://notes.example/"
}
