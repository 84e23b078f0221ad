// Stand-in for the Tapjoy ad SDK (not on Maven Central): a placement, the ad slot content is requested
// for and shown in. The network has no content unless a caller's own addContent gives one, for
// one request. Content is shown by telling the listener, and the stand-in's ad closes at once.
package com.tapjoy;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TJPlacement {

	/** Content the network holds, one entry a request it can fill, by placement name. */
	private static final List<String> content = new ArrayList<String>();

	private final String name;
	private final TJPlacementListener listener;
	private boolean contentAvailable = false;
	private boolean contentReady = false;

	public TJPlacement(Context context, String name, TJPlacementListener listener) {
		this.name = name;
		this.listener = listener;
	}

	/** The network gets content for one request of a placement name. */
	public static void addContent(String name) {
		synchronized (content) {
			content.add(name);
		}
	}

	public String getName() {
		return name;
	}

	public void requestContent() {
		synchronized (content) {
			contentAvailable = content.remove(name);
		}
		listener.onRequestSuccess(this);
		if (contentAvailable) {
			contentReady = true;
			listener.onContentReady(this);
		}
	}

	public boolean isContentAvailable() {
		return contentAvailable;
	}

	public boolean isContentReady() {
		return contentReady;
	}

	public void showContent() {
		if (!contentReady) return;
		contentReady = false;
		listener.onContentShow(this);
		listener.onContentDismiss(this);
	}

}
