package com.taobao.weex;

import com.taobao.weex.common.WXException;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Weex SDK engine that the eeui app hosts: it only keeps the module classes
 * registered by name, so the host can create a module when a page asks for it.
 */
public class WXSDKEngine {

    private static final Map<String, Class<?>> modules = new HashMap<>();

    public static boolean registerModule(String moduleName, Class<?> moduleClass) throws WXException {
        modules.put(moduleName, moduleClass);
        return true;
    }

    public static Class<?> getModuleClass(String moduleName) {
        return modules.get(moduleName);
    }
}
