package params

import com.hyprmx.android.sdk.model.ParameterCollectorIf
import org.json.JSONObject

/** Adds the flag [key], set to true, to the request parameters. */
class ParamKey(private val key: String) : ParameterCollectorIf {
    override suspend fun getParameters(): JSONObject = JSONObject().put(key, true)
}
