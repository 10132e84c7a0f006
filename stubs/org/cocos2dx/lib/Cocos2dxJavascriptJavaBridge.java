package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the game engine's script bridge, which can't be had here: the engine would run the
 * script in its JavaScript VM; this logs it under the tag "evalString".
 */
public class Cocos2dxJavascriptJavaBridge {

    public static int evalString(String value) {
        Log.i("evalString", value);
        return 0;
    }
}
