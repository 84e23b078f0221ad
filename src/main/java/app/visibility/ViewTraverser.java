/*
 * Contract for the child and nested traversers: walk views through a callback and describe one as
 * JSON.
 */
package app.visibility;

import android.view.View;

import org.json.JSONObject;

public interface ViewTraverser {
    void traverse(View view, JSONObject json, Callback callback, boolean zOrdered);

    JSONObject describeView(View view);

    interface Callback {}
}
