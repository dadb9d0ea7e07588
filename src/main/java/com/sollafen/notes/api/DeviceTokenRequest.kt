package com.sollafen.notes.api

/**
 * Body for registerDeviceToken: the device's push token.
 */
data class DeviceTokenRequest(val token: String)
