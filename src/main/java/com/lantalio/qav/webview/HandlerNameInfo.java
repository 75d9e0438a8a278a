package com.lantalio.qav.webview;

import java.util.List;

/**
 * The plugin class behind a handler name, its authority and all the handler names of that class.
 */
public class HandlerNameInfo {

    private final String className;
    private final PluginAuthorityEnum authority;
    private final List<String> handlerNames;

    public HandlerNameInfo(String className, PluginAuthorityEnum authority, List<String> handlerNames) {
        this.className = className;
        this.authority = authority;
        this.handlerNames = handlerNames;
    }

    public String getClassName() {
        return className;
    }

    public PluginAuthorityEnum getAuthority() {
        return authority;
    }

    public List<String> getHandlerNames() {
        return handlerNames;
    }
}
