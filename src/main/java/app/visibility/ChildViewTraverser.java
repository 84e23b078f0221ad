/*
 * Walks the direct children of a view group for the viewability walker and reports a view's
 * on-screen rectangle as JSON. traverse hands each child back to the ViewTreeWalker passed as
 * callback, in index order or by Z. describeView fills the shared location buffer before building
 * the rect.
 */
package app.visibility;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

import viewability.json.JsonUtils;
import viewability.walker.ViewTreeWalker;

public class ChildViewTraverser implements ViewTraverser {
    /**
     * Reused by every describeView call; its two slots are copied into the rect before the method
     * returns.
     */
    public final int[] location = new int[2];

    @Override
    public void traverse(View view, JSONObject json, Callback callback, boolean zOrdered) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        // Index order is used when Z ordering is off or the platform is below API 21, where
        // View.getZ is unavailable.
        if (!zOrdered || Build.VERSION.SDK_INT < 21) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                ((ViewTreeWalker) callback).visit(child, this, json);
            }
            return;
        }
        // group children by Z and visit them from lowest to highest
        HashMap childrenByZ = new HashMap();
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            ArrayList bucket = (ArrayList) childrenByZ.get(child.getZ());
            if (bucket == null) {
                bucket = new ArrayList();
                childrenByZ.put(Float.valueOf(child.getZ()), bucket);
            }
            bucket.add(child);
        }
        // Sorting the Float keys ascending visits lower Z first, and children with equal Z keep
        // their index order: A(z=0), B(z=2), C(z=0) are visited A, C, B.
        ArrayList<Float> zValues = new ArrayList(childrenByZ.keySet());
        Collections.sort(zValues);
        for (Float z : zValues) {
            for (View child : (ArrayList<View>) childrenByZ.get(z)) {
                ((ViewTreeWalker) callback).visit(child, this, json);
            }
        }
    }

    @Override
    public JSONObject describeView(View view) {
        // A null view yields an all-zero rect instead of throwing.
        if (view == null) {
            return JsonUtils.createRect(0, 0, 0, 0);
        }
        int width = view.getWidth();
        int height = view.getHeight();
        view.getLocationOnScreen(this.location);
        return JsonUtils.createRect(this.location[0], this.location[1], width, height);
    }
}
