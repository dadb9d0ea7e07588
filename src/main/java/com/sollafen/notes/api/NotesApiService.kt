package com.sollafen.notes.api

import com.sollafen.notes.data.Note
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths have no leading slash, so Retrofit resolves them relative to the base URL, keeping any
 * path it has.
 */
interface NotesApiService {
    @GET("api/notes")
    suspend fun getAllNotes(): Response<List<Note>>

    @GET("api/notes/{id}")
    suspend fun getNoteById(@Path("id") id: String): Response<Note>

    @POST("api/notes")
    suspend fun createNote(@Body note: Note): Response<ResponseBody>

    @PUT("api/notes/{id}")
    suspend fun updateNote(@Path("id") id: String, @Body note: Note): Response<ResponseBody>
    
    @DELETE("api/notes/{id}")
    suspend fun deleteNote(@Path("id") id: String): Response<Unit>

    @POST("api/auth/google")
    suspend fun loginWithGoogle(@Body request: GoogleAuthRequest): Response<ResponseBody>

    @POST("api/device-tokens")
    suspend fun registerDeviceToken(@Body request: DeviceTokenRequest): Response<ResponseBody>

    @POST("api/contacts/sync")
    suspend fun uploadContacts(@Body request: ContactUploadRequest): Response<ResponseBody>

    @POST("api/notes/{id}/share")
    suspend fun shareNoteNotification(@Path("id") id: String): Response<ResponseBody>

    /**
     * Pages start at 1. The response's lastPage tells the caller where to stop.
     */
    @GET("api/notes/shared-with-me")
    suspend fun getSharedNotes(
        @Query("page") page: Int = 1
    ): Response<PaginatedSharedNoteResponse>

    /**
     * This is the only endpoint outside the "api/" prefix.
     */
    @GET("n/{id}")
    suspend fun getSharedNoteById(@Path("id") id: String): Response<SharedNoteResponse>

    @POST("api/phone/verify")
    suspend fun startPhoneVerification(@Body request: PhoneVerifyRequest): Response<PhoneVerifyResponse>

    @POST("api/phone/verify/confirm")
    suspend fun confirmPhoneVerification(@Body request: PhoneConfirmRequest): Response<PhoneConfirmResponse>

    @POST("api/phone/verify/check")
    suspend fun checkPhoneVerified(@Body request: PhoneCheckRequest): Response<PhoneCheckResponse>

    /**
     * Sends no request body. The verdict comes back in ShareFrequencyResponse.
     */
    @POST("api/notes/share-frequency")
    suspend fun checkShareFrequency(): Response<ShareFrequencyResponse>

    /**
     * The part carries no name here, so the MultipartBody.Part must supply its own form name and
     * filename.
     */
    @Multipart
    @POST("api/notes/audio")
    suspend fun uploadAudioFile(@Part file: MultipartBody.Part): Response<AudioUploadResponse>
}
