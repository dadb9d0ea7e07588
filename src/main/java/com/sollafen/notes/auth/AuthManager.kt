package com.sollafen.notes.auth

import android.content.Context
import android.util.Log
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sollafen.notes.api.AuthUser
import com.sollafen.notes.api.GoogleAuthRequest
import com.sollafen.notes.api.RetrofitClient
import com.sollafen.notes.util.Constants
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Signs in with Google through the Credential Manager and keeps the backend's bearer token and
 * user in SharedPreferences "auth_prefs". RetrofitClient reads "auth_token" from the same file on
 * every request.
 */
class AuthManager(private val context: Context) {

    private val gson = Gson()

    private val prefs
        get() = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Restored from prefs at construction; a stored user that no longer parses counts as none.
     */
    private val _currentUser = MutableStateFlow(loadUser())
    val currentUser: StateFlow<AuthUser?> = _currentUser

    fun isLoggedIn(): Boolean = prefs.contains(KEY_TOKEN)

    /**
     * Shows the account picker, trades the Google ID token for the backend's token and user, and
     * stores both. Throws when the picker is cancelled, the credential is not a Google ID token,
     * or the backend refuses.
     */
    suspend fun signIn(): AuthUser {
        val googleIdOption = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(false)
            .setServerClientId(Constants.WEB_CLIENT_ID)
            .build()
        val request = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()

        val result = CredentialManager.create(context).getCredential(context, request)
        val credential = result.credential
        if (credential !is CustomCredential ||
            credential.type != GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
        ) {
            throw IllegalStateException("Unexpected credential type: ${credential.type}")
        }
        val idToken = GoogleIdTokenCredential.createFrom(credential.data).idToken

        val response = RetrofitClient.instance.loginWithGoogle(GoogleAuthRequest(idToken))
        if (!response.isSuccessful) {
            // errorBody is read only for the log; the status goes into the exception.
            val error = try { response.errorBody()?.string() } catch (_: Exception) { null }
            Log.e(TAG, "Sign-in failed: HTTP ${response.code()} $error")
            throw IllegalStateException("Sign-in failed: HTTP ${response.code()}")
        }

        val body = response.body()?.string()
            ?: throw IllegalStateException("Sign-in failed: empty response")
        val json = JsonParser.parseString(body).asJsonObject
        val token = json.get("token")?.takeUnless { it.isJsonNull }?.asString
        if (token.isNullOrBlank()) throw IllegalStateException("Sign-in failed: no token in response")
        val userJson = json.get("user")?.takeUnless { it.isJsonNull }
            ?: throw IllegalStateException("Sign-in failed: no user in response")
        val user = gson.fromJson(userJson, AuthUser::class.java)

        // apply() updates the in-memory prefs at once, so the next request already carries the token.
        prefs.edit()
            .putString(KEY_TOKEN, token)
            .putString(KEY_USER, gson.toJson(user))
            .apply()
        _currentUser.value = user
        return user
    }

    /**
     * Keeps a newer copy of the user, e.g. after phone verification, in memory and in prefs.
     */
    fun updateUser(user: AuthUser) {
        prefs.edit().putString(KEY_USER, gson.toJson(user)).apply()
        _currentUser.value = user
    }

    private fun loadUser(): AuthUser? {
        val stored = prefs.getString(KEY_USER, null) ?: return null
        return try {
            gson.fromJson(stored, AuthUser::class.java)
        } catch (e: Exception) {
            Log.e(TAG, "Stored user could not be read", e)
            null
        }
    }

    companion object {
        private const val TAG = "AuthManager"
        private const val PREFS_NAME = "auth_prefs"
        private const val KEY_TOKEN = "auth_token"
        private const val KEY_USER = "auth_user"
    }
}
