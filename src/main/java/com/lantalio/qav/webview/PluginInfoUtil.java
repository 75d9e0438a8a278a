/*
 * Builds a map from handler name to HandlerNameInfo. Each plugin class is loaded by name, and the
 * names come from the PluginAnnotation on its public methods. All the names of one class share a
 * single HandlerNameInfo, which also lists them all.
 */
package com.lantalio.qav.webview;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the handler names that plugin classes declare with PluginAnnotation.
 */
public class PluginInfoUtil {

    public static Map<String, HandlerNameInfo> parseMethodAnnotation(List<String> classNames, PluginAuthorityEnum authority) throws ClassNotFoundException {
        Map<String, HandlerNameInfo> infos = new HashMap<String, HandlerNameInfo>();
        for (String className : classNames) {
            // When two classes declare the same handler name, the class later in the list wins,
            // because putAll overwrites the earlier entry.
            infos.putAll(parseMethodAnnotation(className, authority));
        }
        return infos;
    }

    /**
     * Maps every handler name of the class to one HandlerNameInfo; a class that can't be loaded
     * throws.
     */
    public static Map<String, HandlerNameInfo> parseMethodAnnotation(String className, PluginAuthorityEnum authority) throws ClassNotFoundException {
        List<String> handlerNames = new ArrayList<String>();
        // getMethods returns only public methods, inherited ones included, so an annotation on a
        // non-public method is never seen.
        for (Method method : Class.forName(className).getMethods()) {
            PluginAnnotation annotation = method.getAnnotation(PluginAnnotation.class);
            if (annotation != null) {
                handlerNames.addAll(Arrays.asList(annotation.name()));
            }
        }
        HandlerNameInfo info = new HandlerNameInfo(className, authority, handlerNames);
        Map<String, HandlerNameInfo> infos = new HashMap<String, HandlerNameInfo>();
        // Example: methods annotated {"a","b"} and {"c"} give keys a, b and c, all mapped to one
        // info listing the three names in getMethods order. A name repeated within one class
        // simply maps twice to the same info.
        for (String name : handlerNames) {
            infos.put(name, info);
        }
        return infos;
    }
}
