/*
 * The scope, GLOBAL or PROJECT, stored with each HandlerNameInfo that PluginInfoUtil builds.
 */
package com.lantalio.qav.webview;

public enum PluginAuthorityEnum {
    GLOBAL,
    PROJECT
}
