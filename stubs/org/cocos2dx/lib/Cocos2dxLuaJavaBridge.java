/*
 * Stand-in for the cocos2d-x engine's Lua-Java bridge. No Lua state runs here: the strings handed
 * to each Lua function id are kept, where the example and the tests read them, until the id is
 * released.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cocos2dxLuaJavaBridge {

    private static final Map<Integer, List<String>> received = new HashMap<>();

    public static synchronized int callLuaFunctionWithString(int luaFunctionId, String value) {
        List<String> values = received.get(luaFunctionId);
        if (values == null) {
            values = new ArrayList<>();
            received.put(luaFunctionId, values);
        }
        values.add(value);
        return 0;
    }

    public static synchronized int releaseLuaFunction(int luaFunctionId) {
        received.remove(luaFunctionId);
        return 0;
    }

    /** What the Lua function with this id has received, oldest first; empty once released. */
    public static synchronized List<String> received(int luaFunctionId) {
        List<String> values = received.get(luaFunctionId);
        return values == null ? new ArrayList<String>() : new ArrayList<>(values);
    }
}
