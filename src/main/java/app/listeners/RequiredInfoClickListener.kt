/*
 * On click, passes the activity, its requirement list and the clicked view to the activity's
 * static submit method.
 */
package app.listeners

import android.view.View
import app.ad.config.Requirement
import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity

class RequiredInfoClickListener(val activity: HyprMXRequiredInformationActivity, val list: List<Requirement>) : View.OnClickListener  {
    override fun onClick(v: View) {
        HyprMXRequiredInformationActivity.submit(activity, list, v)
    }
}
