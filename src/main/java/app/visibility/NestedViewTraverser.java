/*
 * Collects the root views of registered viewability sessions whose view is attached, shown and not
 * hidden by a zero-alpha ancestor, then walks each distinct root once with the delegate traverser.
 * The view and zOrdered arguments are not used. Roots are visited in ascending Compat.getOrder,
 * and describeView yields an all-zero rect for any view.
 */
package app.visibility;

import app.activity.tasks.AdWebViewClient;

import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;

import org.json.JSONObject;

import viewability.json.JsonUtils;
import viewability.registry.SessionRegistry;
import viewability.session.Session;
import viewability.walker.ViewTreeWalker;

public class NestedViewTraverser implements ViewTraverser {
    public final ViewTraverser delegate;

    public NestedViewTraverser(ViewTraverser delegate) {
        this.delegate = delegate;
    }

    @Override
    public void traverse(View view, JSONObject json, Callback callback, boolean zOrdered) {
        ArrayList rootViews = new ArrayList();
        SessionRegistry registry = SessionRegistry.instance;
        // With no registry instance nothing is collected and no root is visited.
        if (registry != null) {
            Collection<Session> sessions = (Collection<Session>) Collections.unmodifiableCollection(registry.sessions);
            IdentityHashMap visitedRoots = new IdentityHashMap((sessions.size() * 2) + 3);
            for (Session session : sessions) {
                View sessionView = session.getView();
                if (sessionView != null) {
                    // a view counts as visible only if no view up its parent chain is fully transparent
                    boolean visible = false;
                    if (sessionView.isAttachedToWindow() && sessionView.isShown()) {
                        View ancestor = sessionView;
                        // The loop ends with null only after climbing past the topmost View
                        // without meeting alpha 0, so any transparent ancestor leaves ancestor
                        // non-null and the view counts as invisible.
                        while (ancestor != null && ancestor.getAlpha() != 0.0f) {
                            ViewParent parent = ancestor.getParent();
                            ancestor = parent instanceof View ? (View) parent : null;
                        }
                        visible = ancestor == null;
                    }
                    if (visible) {
                        View rootView = sessionView.getRootView();
                        // The identity map makes a root shared by several sessions go into the
                        // list once.
                        if (rootView != null && !visitedRoots.containsKey(rootView)) {
                            visitedRoots.put(rootView, rootView);
                            float order = AdWebViewClient.Views.Compat.getOrder(rootView);
                            // insert keeping the root views sorted by ascending order
                            int size = rootViews.size();
                            // Moves left past entries with a strictly greater order, so equal
                            // orders keep arrival order; with orders [1, 3] a new 2 is inserted at
                            // index 1, giving [1, 2, 3], and a new 3 goes after the existing 3.
                            while (size > 0) {
                                int i = size - 1;
                                if (!(AdWebViewClient.Views.Compat.getOrder((View) rootViews.get(i)) > order)) {
                                    break;
                                }
                                size = i;
                            }
                            rootViews.add(size, rootView);
                        }
                    }
                }
            }
        }
        // Each root is handed to the walker together with the delegate, which then traverses that
        // root's own children.
        for (Object rootView : rootViews) {
            ((ViewTreeWalker) callback).visit((View) rootView, this.delegate, json);
        }
    }

    @Override
    public JSONObject describeView(View view) {
        return JsonUtils.createRect(0, 0, 0, 0);
    }
}
