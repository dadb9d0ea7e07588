package com.sollafen.notes.api

import com.google.gson.annotations.SerializedName

/**
 * Body for loginWithGoogle: the Google ID token, sent under the key id_token.
 */
data class GoogleAuthRequest(@SerializedName("id_token") val idToken: String)
