package app.eeui.framework.extend.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the eeui framework's web-bridge registry: keeps the web module classes by name so
 * the host's web view can call their static methods.
 */
public class WebCallBean {

    private static final Map<String, Class<?>> classData = new HashMap<>();

    public static void addClassData(String name, Class<?> cls) {
        classData.put(name, cls);
    }

    public static Class<?> getClassData(String name) {
        return classData.get(name);
    }
}
