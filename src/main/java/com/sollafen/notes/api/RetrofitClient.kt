package com.sollafen.notes.api

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log
import com.sollafen.notes.util.SyncState
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    // Default; the system property "notes.baseUrl" points at another server (e.g. local stubs/).
    private const val BASE_URL = "https://notes.example/"

    /**
     * init stores the application context, never an Activity.
     */
    @SuppressLint("StaticFieldLeak")
    internal var appContext: Context? = null

    /**
     * Built once, on first use. If init has not run by then, isDebuggable is false and logging
     * stays NONE for the process lifetime.
     */
    internal val okHttpClient: OkHttpClient by lazy {
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = if (isDebuggable()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        // Only the header is masked. BODY logging still prints request and response bodies in
        // debug builds.
        loggingInterceptor.redactHeader("Authorization")

        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    try {
                        val requestBuilder = chain.request().newBuilder()
                        
                        // The token is read on every request, so login and logout take effect
                        // without rebuilding the client. Before init, no token is sent.
                        val prefs = appContext?.getSharedPreferences("auth_prefs", Context.MODE_PRIVATE)
                        val token = prefs?.getString("auth_token", null)
                        
                        requestBuilder.addHeader("Accept", "application/json")
                        
                        if (token != null) {
                            requestBuilder.addHeader("Authorization", "Bearer $token")
                        }

                        val response = chain.proceed(requestBuilder.build())

                        // Log the response body for debugging purposes
                        if (isDebuggable()) {
                            try {
                                // peekBody copies up to 1 MB and leaves the real body unread for
                                // Retrofit. Longer bodies are truncated in the log.
                                val responseBody = response.peekBody(1024 * 1024).string() // 1MB limit
                                Log.d("ServerResponse", "HTTP ${response.code} [${response.request.method} ${response.request.url}]: $responseBody")
                            } catch (e: Exception) {
                                Log.e("ServerResponse", "Error reading response body for ${response.request.url}", e)
                            }
                        }

                        // Handle server errors
                        if (!response.isSuccessful) {
                            // Only 500 and 502–504 notify SyncState. Other error codes reach the
                            // caller without a message.
                            when (response.code) {
                                500 -> SyncState.notifyNetworkError("Server error occurred. Please try again.")
                                502, 503, 504 -> SyncState.notifyNetworkError("Server unavailable. Please try again later.")
                            }
                        }

                        return response
                    } catch (e: Exception) {
                        // Log to Crashlytics
                        try {
                            FirebaseCrashlytics.getInstance().recordException(e)
                        } catch (ignored: Exception) {}
                        
                        // The first three types are IOException subclasses, so the IOException
                        // check alone decides. Other exceptions are recorded but show no message.
                        if (e is java.net.ConnectException || e is java.net.UnknownHostException || 
                            e is java.net.SocketTimeoutException || e is java.io.IOException) {
                            SyncState.notifyNetworkError("Network is unreachable. Please check your connection.")
                        }
                        // Rethrown so the suspend call fails at the caller.
                        throw e
                    }
                }
            })
            .build()
    }

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    private fun isDebuggable(): Boolean {
        // Returns false until init is called.
        val flags = appContext?.applicationInfo?.flags ?: return false
        return (flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    val instance: NotesApiService by lazy {
        // Lenient parsing accepts malformed JSON that strict Gson would reject.
        val gson = GsonBuilder()
            .setLenient()
            .create()

        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("notes.baseUrl") ?: BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        retrofit.create(NotesApiService::class.java)
    }
}
