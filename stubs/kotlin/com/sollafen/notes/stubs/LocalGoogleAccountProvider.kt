/*
 * LocalGoogleAccountProvider: a plain local stand-in for Google's account provider (the Google
 * sign-in service behind the Credential Manager, which is not rebuilt here). It answers every
 * Google ID token request with one local account and a JWT-shaped, unsigned token
 * ({"alg":"none"}), which stubs/notes_backend.py accepts. For tests and local runs on the
 * Robolectric host only; it is not part of the app.
 *
 * The account comes from the system properties "notes.account.email" (default
 * "local.user@localhost") and "notes.account.name" (default "Local Account"); the token's "sub"
 * is the email.
 */
package com.sollafen.notes.stubs

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.ClearCredentialUnsupportedException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.gson.JsonObject
import java.util.Base64
import java.util.concurrent.Executor
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

/**
 * androidx.credentials creates this class by reflection (public constructor taking a Context)
 * once a service of the app's package names it in CREDENTIAL_PROVIDER_KEY meta-data; see [install].
 */
@Suppress("UNUSED_PARAMETER")
class LocalGoogleAccountProvider(context: Context) : CredentialProvider {

    override fun isAvailableOnDevice(): Boolean = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>
    ) {
        val email = System.getProperty(PROP_EMAIL)?.takeIf { it.isNotBlank() } ?: DEFAULT_EMAIL
        val name = System.getProperty(PROP_NAME)?.takeIf { it.isNotBlank() } ?: DEFAULT_NAME
        val googleCredential = GoogleIdTokenCredential.Builder()
            .setId(email)
            .setIdToken(localIdToken(email, name))
            .setDisplayName(name)
            .build()
        val response = GetCredentialResponse(
            CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, googleCredential.data)
        )
        executor.execute { callback.onResult(response) }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>
    ) {
        executor.execute {
            callback.onError(CreateCredentialUnsupportedException("The local Google account stand-in creates no credentials"))
        }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>
    ) {
        // Nothing is kept between requests, so there is nothing to clear: report success.
        executor.execute { callback.onResult(null) }
    }

    companion object {
        const val PROP_EMAIL = "notes.account.email"
        const val PROP_NAME = "notes.account.name"
        const val DEFAULT_EMAIL = "local.user@localhost"
        const val DEFAULT_NAME = "Local Account"

        private const val SERVICE_NAME = "LocalGoogleAccountService"
        private const val PROVIDER_KEY = "androidx.credentials.CREDENTIAL_PROVIDER_KEY"

        /**
         * Makes androidx.credentials use this provider on the Robolectric host: hides the
         * framework credential service (under Robolectric it never answers), so the library looks
         * for providers among the app's services, and registers a service naming this class.
         */
        fun install(context: Context) {
            ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
            shadowOf(context.packageManager).addOrUpdateService(ServiceInfo().apply {
                packageName = context.packageName
                name = SERVICE_NAME
                metaData = Bundle().apply {
                    putString(PROVIDER_KEY, LocalGoogleAccountProvider::class.java.name)
                }
            })
        }

        /**
         * header.payload.signature, each base64url without padding; unsigned ("alg": "none"),
         * with "local" as a placeholder signature segment.
         */
        fun localIdToken(email: String, name: String): String {
            val header = JsonObject().apply {
                addProperty("alg", "none")
                addProperty("typ", "JWT")
            }
            val payload = JsonObject().apply {
                addProperty("sub", email)
                addProperty("email", email)
                addProperty("name", name)
            }
            return listOf(header.toString(), payload.toString(), "local")
                .joinToString(".") { base64Url(it) }
        }

        private fun base64Url(text: String): String =
            Base64.getUrlEncoder().withoutPadding().encodeToString(text.toByteArray(Charsets.UTF_8))
    }
}
