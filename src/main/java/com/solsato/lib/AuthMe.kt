package com.solsato.lib

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds the Retrofit for the OCR server; setup must run before OCRFrameworkMode.Online makes a
 * repository.
 */
object AuthMe {
    lateinit var api: Retrofit
        private set

    /**
     * serverUrl is the server's base URL and must end with a slash, e.g. "http://127.0.0.1:8080/".
     */
    fun setup(serverUrl: String) {
        api = Retrofit.Builder()
            .baseUrl(serverUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
