/*
 * Stand-in for the weather library's listener registry (com.bstech.weatherlib, not served by any
 * registry). Requests hand their results to the request listener registered under the location's
 * key, loaders to the loader listener registered under the location's id, and LocationSearcher to
 * the one search callback. Used from the main thread only.
 */
package com.bstech.weatherlib.core;

import com.bstech.weatherlib.search.LocationSearcher;

import java.util.HashMap;
import java.util.Map;

public class WeatherManager {
    private static final WeatherManager INSTANCE = new WeatherManager();

    private final Map<String, WeatherListener> listeners = new HashMap<>();
    private final Map<String, com.bstech.weatherlib.listener.WeatherListener> loaderListeners = new HashMap<>();
    private LocationSearcher.SearchCallback searchCallback;

    public static WeatherManager getInstance() {
        return INSTANCE;
    }

    public void addListener(WeatherListener listener, String id) {
        listeners.put(id, listener);
    }

    public void register(WeatherListener listener, String id) {
        addListener(listener, id);
    }

    public WeatherListener getListener(String id) {
        return listeners.get(id);
    }

    public void unregister(String id) {
        listeners.remove(id);
    }

    public void addListener(com.bstech.weatherlib.listener.WeatherListener listener, String id) {
        loaderListeners.put(id, listener);
    }

    public com.bstech.weatherlib.listener.WeatherListener getLoaderListener(String id) {
        return loaderListeners.get(id);
    }

    public void removeListener(String id) {
        loaderListeners.remove(id);
    }

    public void registerCallback(LocationSearcher.SearchCallback callback) {
        searchCallback = callback;
    }

    public LocationSearcher.SearchCallback getSearchCallback() {
        return searchCallback;
    }

    public void unregisterCallback() {
        searchCallback = null;
    }
}
