// Stand-in for com.google.android.gms.tagmanager.Container (Tag Manager v4): the loaded container
// resource and the function-call callbacks the app registers for its macros and tags.
package com.google.android.gms.tagmanager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Container {
    private final String containerId;
    private final JSONObject resource;
    private final Map<String, FunctionCallMacroCallback> macroCallbacks = new HashMap<>();
    private final Map<String, FunctionCallTagCallback> tagCallbacks = new HashMap<>();

    Container(String containerId, JSONObject resource) {
        this.containerId = containerId;
        this.resource = resource;
    }

    /**
     * Callbacks are only stored: nothing here evaluates macros or fires tags, whereas the real
     * container calls them when its rules do.
     */
    public synchronized void registerFunctionCallMacroCallback(String customMacroName,
                                                               FunctionCallMacroCallback customMacroCallback) {
        macroCallbacks.put(customMacroName, customMacroCallback);
    }

    public synchronized void registerFunctionCallTagCallback(String customTagName,
                                                             FunctionCallTagCallback customTagCallback) {
        tagCallbacks.put(customTagName, customTagCallback);
    }

    public interface FunctionCallMacroCallback {
        Object getValue(String functionName, Map<String, Object> parameters);
    }

    public interface FunctionCallTagCallback {
        void execute(String tagName, Map<String, Object> parameters);
    }
}
