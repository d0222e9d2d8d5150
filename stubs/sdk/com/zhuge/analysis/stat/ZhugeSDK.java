// Stand-in for the Zhuge analytics SDK (com.zhuge.analysis): no network. Events tracked after init are
// kept in memory and flush clears them.
package com.zhuge.analysis.stat;

import android.content.Context;
import android.util.Pair;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ZhugeSDK {

	private static final ZhugeSDK instance = new ZhugeSDK();
	private final List<Pair<String, JSONObject>> events = new ArrayList<Pair<String, JSONObject>>();
	private String appKey;

	public static ZhugeSDK getInstance() {
		return instance;
	}

	/** The channel would go with every report; no reports are sent here. */
	public void init(Context context, String appKey, String channel) {
		this.appKey = appKey;
	}

	/** Ignored before init. */
	public void track(Context context, String event, JSONObject properties) {
		if (appKey != null) {
			events.add(Pair.create(event, properties));
		}
	}

	public void flush(Context context) {
		events.clear();
	}
}
