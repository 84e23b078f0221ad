package app.activity.tasks

import org.json.JSONObject

/** Copies every key of [other] into this object, replacing the values it already has; returns this. */
fun JSONObject.merge(other: JSONObject): JSONObject = apply { other.keys().forEach { put(it, other.get(it)) } }
