package app.model.params

import app.activity.tasks.JsEvaluator
import com.hyprmx.android.sdk.model.ParameterCollectorIf
import org.json.JSONObject

class QueryParameters(
    vararg val parameters: ParameterCollectorIf
) : ParameterCollectorIf {
    /**
     * Collectors are merged in vararg order; with no collectors the result is an empty object.
     */
    override suspend fun getParameters(): JSONObject {
        return JSONObject().let { result ->
            for (collector in parameters) {
                JsEvaluator.Dimens.DimensConverter.merge(result, collector.getParameters())
            }
            result
        }
    }
}
