package org.cocos2dx.javascript;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * Sends ad events to the game's script code: window.onNativeEvent(name, arg), both as JSON string
 * literals, through the engine's script bridge.
 */
public class JsEventBridge {

    private static final JsEventBridge INSTANCE = new JsEventBridge();

    public static JsEventBridge getInstance() {
        return INSTANCE;
    }

    public void sendEvent(String name, String arg) {
        // JSONObject.quote escapes quotes and backslashes, so any name or arg becomes a valid
        // string literal. The && guard skips the call when the page defines no handler.
        Cocos2dxJavascriptJavaBridge.evalString("window.onNativeEvent && window.onNativeEvent("
                + JSONObject.quote(name) + "," + JSONObject.quote(arg) + ")");
    }
}
