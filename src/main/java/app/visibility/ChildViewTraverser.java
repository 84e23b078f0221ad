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
     * Reused by every describeView call. The values are copied into the rect before returning.
     */
    public final int[] location = new int[2];

    @Override
    public void traverse(View view, JSONObject json, Callback callback, boolean zOrdered) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        // getZ needs API 21, so older devices and unordered requests visit children in plain index
        // order.
        if (!zOrdered || Build.VERSION.SDK_INT < 21) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childAt = viewGroup.getChildAt(i);
                ((ViewTreeWalker) callback).visit(childAt, this, json);
            }
            return;
        }
        // group children by Z and visit them from lowest to highest
        HashMap hashMap = new HashMap();
        for (int i2 = 0; i2 < viewGroup.getChildCount(); i2++) {
            View childAt2 = viewGroup.getChildAt(i2);
            // Children with equal Z share one bucket and keep their index order within it.
            ArrayList arrayList = (ArrayList) hashMap.get(childAt2.getZ());
            if (arrayList == null) {
                arrayList = new ArrayList();
                hashMap.put(Float.valueOf(childAt2.getZ()), arrayList);
            }
            arrayList.add(childAt2);
        }
        ArrayList<Float> arrayList2 = new ArrayList(hashMap.keySet());
        // Ascending keys give back-to-front visiting order.
        Collections.sort(arrayList2);
        for (Float f : arrayList2) {
            for (View view2 : (ArrayList<View>) hashMap.get(f)) {
                ((ViewTreeWalker) callback).visit(view2, this, json);
            }
        }
    }

    @Override
    public JSONObject describeView(View view) {
        // A null view yields an empty rect instead of throwing.
        if (view == null) {
            return JsonUtils.createRect(0, 0, 0, 0);
        }
        int width = view.getWidth();
        int height = view.getHeight();
        // Coordinates are relative to the screen, not the parent.
        view.getLocationOnScreen(this.location);
        int[] iArr = this.location;
        return JsonUtils.createRect(iArr[0], iArr[1], width, height);
    }
}
