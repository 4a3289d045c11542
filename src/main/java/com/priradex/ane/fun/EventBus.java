/*
 * Singleton that forwards lifecycle calls and string-keyed actions to every registered
 * MessageEvent. init reads the asset "classes" and instantiates each listed class assignable to
 * MessageEvent through its public no-argument constructor. It then calls init on each one and
 * attaches it. Each dispatch method walks the shared list in attach order inside one try block, so
 * an exception from one listener skips every listener after it.
 */
package com.priradex.ane.fun;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventBus {

	/**
	 * Volatile, so that in the double-checked locking of getInstance other threads see a fully
	 * constructed instance.
	 */
	private static volatile EventBus instance;
	/**
	 * Attach order is dispatch order; attach does not check for duplicates, and detach removes
	 * only the first match.
	 */
	private List<MessageEvent> list = new ArrayList<>();

	public static EventBus getInstance() {
		if (instance == null) {
			synchronized (EventBus.class) {
				if (instance == null) {
					instance = new EventBus();
				}
			}
		}
		return instance;
	}

	public void attach(MessageEvent messageEvent) {
		list.add(messageEvent);
	}

	public void detach(MessageEvent messageEvent) {
		list.remove(messageEvent);
	}

	/**
	 * Only the comma-separated names on the asset's first line are loaded, with no trimming. A
	 * name that Class.forName cannot resolve throws, which ends the load; listeners attached
	 * before it stay attached.
	 */
	public void init(Context context) {
		try {
			AssetManager am = context.getAssets();
			InputStream is = am.open("classes");
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line = br.readLine();
			if (line != null) {
				String[] arrays = line.split(",");
				for (String name : arrays) {
					if (name != null) {
						Class cls = Class.forName(name);
						Log.d("EventBus", name);
						// Classes not assignable to MessageEvent are skipped silently.
						if (MessageEvent.class.isAssignableFrom(cls)) {
							MessageEvent messageEvent = (MessageEvent) cls.getConstructor().newInstance();
							if (messageEvent != null) {
								messageEvent.init();
								attach(messageEvent);
							}
						}
						line = br.readLine();
					}
				}
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the top-level JSON keys into the map, so {"a":1,"b":{"c":2}} gives a→1 and b→a
	 * JSONObject. If the JSON is malformed, listeners are still notified, with an empty map.
	 */
	public void nodifyObservers(final String action,final String data) {
		Log.d("EventBus", data);
		final HashMap<String, Object> map = new HashMap<>();
		try {
			JSONObject jsonobject = new JSONObject(data);
			Iterator<String> iterator = jsonobject.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				map.put(key, jsonobject.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			for (MessageEvent messageEvent : list) {
				messageEvent.update(action, map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This and the lifecycle methods below share one pattern: forward the call unchanged to every
	 * listener in order.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			for (MessageEvent messageEvent : list) {
				messageEvent.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onAppCreate(Context context) {
		try {
			for (MessageEvent messageEvent : list) {
				messageEvent.onAppCreate(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onCreate() {
		try {
			for (MessageEvent messageEvent : list) {
				messageEvent.onCreate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onDestroy() {
		try {
			for (MessageEvent messageEvent : list) {
				messageEvent.onDestroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onNewIntent(Intent intent) {
		try {
			for (MessageEvent messageEvent : list) {
				messageEvent.onNewIntent(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onPause() {
		try {
			for (MessageEvent messageEvent : list) {
				messageEvent.onPause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			for (MessageEvent messageEvent : list) {
				messageEvent.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onRestart() {
		try {
			for (MessageEvent messageEvent : list) {
				messageEvent.onRestart();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onResume() {
		try {
			for (MessageEvent messageEvent : list) {
				messageEvent.onResume();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onStart() {
		try {
			for (MessageEvent messageEvent : list) {
				messageEvent.onStart();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onStop() {
		try {
			for (MessageEvent messageEvent : list) {
				messageEvent.onStop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
