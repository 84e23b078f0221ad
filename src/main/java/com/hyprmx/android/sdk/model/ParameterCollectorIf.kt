package com.hyprmx.android.sdk.model

import org.json.JSONObject

/** Collects request parameters as JSON. */
interface ParameterCollectorIf {
    suspend fun getParameters(): JSONObject
}
