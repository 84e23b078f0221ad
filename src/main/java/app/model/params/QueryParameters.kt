/*
 * Combines any number of collectors into one, calling each one's getParameters() in vararg order
 * and merging every result into a new JSONObject; with no collectors the result is {}.
 */
package app.model.params

import app.activity.tasks.merge
import com.hyprmx.android.sdk.model.ParameterCollectorIf
import org.json.JSONObject

class QueryParameters(
    vararg val parameters: ParameterCollectorIf
) : ParameterCollectorIf {
    override suspend fun getParameters(): JSONObject {
        return JSONObject().let { result ->
            for (collector in parameters) {
                result.merge(collector.getParameters())
            }
            result
        }
    }
}
