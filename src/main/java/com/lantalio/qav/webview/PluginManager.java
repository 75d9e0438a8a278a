/*
 * Keeps a registry of JS-callable handler names and creates the plugin instances behind them on
 * first use. Handler names come from PluginInfoUtil.parseMethodAnnotation and are stored either in
 * a static map shared by every manager (global) or in this manager's own map (project); the plugin
 * instances are kept the same two ways. receiveMessge posts each message to this manager's
 * Handler, looks the name up with project entries taking precedence, and creates the plugin the
 * first time one of its names is called. The destroy methods call onDestory once per plugin class
 * and drop the instances, but leave the name registrations in place.
 */
package com.lantalio.qav.webview;

import android.os.Handler;
import android.text.TextUtils;

import com.lantalio.qav.logger.Timber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Js插件管理
 * 
 * 
 */
public class PluginManager {

	/**
	 * Static, so plugin instances created by any PluginManager are shared by all of them.
	 */
	private static Map<String, HyPlugin> pluginInstanceGlobal = Collections.synchronizedMap(new HashMap<String, HyPlugin>());// plugin实例
	private Map<String, HyPlugin> pluginInstanceProject = Collections.synchronizedMap(new HashMap<String, HyPlugin>());// plugin实例

	private static Map<String, HandlerNameInfo> globalhandlerNameInfos = Collections.synchronizedMap(new HashMap<String, HandlerNameInfo>());// interface对应信息（全局插件）
	private Map<String, HandlerNameInfo> projecthandlerNameInfos = null;// interface对应信息（项目插件）
	private Handler handler = null;

	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so the manager must
	 * be built on a thread with a Looper, and every receiveMessge body runs on that thread.
	 */
	public PluginManager() {
		handler = new Handler();
		projecthandlerNameInfos = Collections.synchronizedMap(new HashMap<String, HandlerNameInfo>());
	}

	/**
	 * Global names come first, then project names; a name registered both ways appears twice.
	 */
	public List<String> getHanderNameInfo() {
		List<String> list = new ArrayList<String>();
		list.addAll(globalhandlerNameInfos.keySet());
		list.addAll(projecthandlerNameInfos.keySet());
		return list;
	}

	/**
	 * 注册全局插件
	 * 
	 * @param className
	 */
	public static void addGlobalPlugin(String className) {
		try {
			// putAll replaces any existing entry with the same handler name; parse failures are
			// only logged, so a bad class registers nothing.
			Map<String, HandlerNameInfo> handlerNameInfos = PluginInfoUtil.parseMethodAnnotation(className, PluginAuthorityEnum.GLOBAL);
			globalhandlerNameInfos.putAll(handlerNameInfos);
		} catch (Exception e) {
			Timber.e( e.getMessage());
		}
	}

	/**
	 * 注册全局插件
	 * 
	 * @param classNames
	 */
	public static void addGlobalPlugins(List<String> classNames) {
		try {
			Map<String, HandlerNameInfo> handlerNameInfos = PluginInfoUtil.parseMethodAnnotation(classNames, PluginAuthorityEnum.GLOBAL);
			globalhandlerNameInfos.putAll(handlerNameInfos);
		} catch (Exception e) {
			Timber.e( e.getMessage());
		}
	}

	/**
	 * 注册项目插件
	 * 
	 * @param className
	 */
	public void addPlugin(String className) {
		try {
			Map<String, HandlerNameInfo> handlerNameInfos = PluginInfoUtil.parseMethodAnnotation(className, PluginAuthorityEnum.PROJECT);
			projecthandlerNameInfos.putAll(handlerNameInfos);
		} catch (Exception e) {
			Timber.e( e.getMessage());
		}
	}

	/**
	 * 注册项目插件
	 * 
	 * @param classNames
	 */
	public void addPlugins(List<String> classNames) {
		try {
			Map<String, HandlerNameInfo> handlerNameInfos = PluginInfoUtil.parseMethodAnnotation(classNames, PluginAuthorityEnum.PROJECT);
			projecthandlerNameInfos.putAll(handlerNameInfos);
		} catch (Exception e) {
			Timber.e( e.getMessage());
		}
	}
	
	/**
	 * Re-parses the class to learn its handler names and drops them from the project registrations
	 * only; instances already created and stored in pluginInstanceProject stay until
	 * projectPluginDestroy.
	 */
	public void removePlugin(String className){
		try {
			Map<String, HandlerNameInfo> map = PluginInfoUtil.parseMethodAnnotation(className, PluginAuthorityEnum.PROJECT);
			for(Map.Entry<String, HandlerNameInfo> entry:map.entrySet()){
				projecthandlerNameInfos.remove(entry.getKey());
			}
		} catch (Exception e) {
			Timber.e("TEST", e.getMessage());
		}
		
	}

	/**
	 * 实现接口
	 * 
	 * @param param
	 */
	public void receiveMessge(final ContextParam param) {

		// The caller returns at once; the lookup, creation and dispatch happen later on the
		// Handler's thread.
		handler.post(new Runnable() {
			public void run() {
				try {
					// receiverName
					String handlerName = param.handlerName;
					// A null or empty handler name is dropped without any response.
					if (!TextUtils.isEmpty(handlerName)) {
						// A project registration shadows a global one with the same name.
						final HandlerNameInfo handlerNameInfo = projecthandlerNameInfos.get(handlerName) != null ? projecthandlerNameInfos
								.get(handlerName)
								: globalhandlerNameInfos.get(handlerName);
						if (handlerNameInfo != null) {
							
							HyPlugin plugin = pluginInstanceProject.get(handlerName) != null ? pluginInstanceProject.get(handlerName)
									: pluginInstanceGlobal.get(handlerName);
							// Lazy creation: for a class declaring handlers "a" and "b", the first
							// call to "a" creates one instance and stores it under both names, so
							// a later "b" reuses it.
							if (plugin == null) {
								// 创建
								// 1.获取lei对象
								String pluginClassName = handlerNameInfo.getClassName();
								PluginAuthorityEnum pluginAuthorityEnum = handlerNameInfo.getAuthority();
								List<String> handlerNames = handlerNameInfo.getHandlerNames();
								// Needs an accessible no-argument constructor; any reflection
								// failure is caught below and only logged, and the JS side gets no
								// response.
								Class<?> c = Class.forName(pluginClassName);
								// 2.创建实例
								plugin = (HyPlugin) c.newInstance();
								// 3.调用onCreate;
								plugin.onCreate();

								// 4.放到pluginInstance中
								if (pluginAuthorityEnum == PluginAuthorityEnum.GLOBAL) {
									// 全局的加到一个类中
									if (handlerNames != null) {
										for (String name : handlerNames) {
											synchronized (pluginInstanceGlobal) {
												pluginInstanceGlobal.put(name, plugin);
											}
										}
									}
								} else if (pluginAuthorityEnum == PluginAuthorityEnum.PROJECT) {
									if (handlerNames != null) {
										for (String name : handlerNames) {
											synchronized (pluginInstanceGlobal) {
												pluginInstanceProject.put(name, plugin);
											}
										}
									}
								}
							}
							// 调用该实例的接口
							JSResponse jsResponse = new JSResponse(param);
							plugin.receiveJsMsg(jsResponse, handlerName);
						} else {
							// Unregistered names are answered through the bridge with success
							// false and code -1.
							param.bridge.response(param.id, false, -1, "api: " + handlerName
									+ " not exist!", null, param.hyView);
						}
					}
				} catch (Exception e) {
					Timber.e( e.getMessage());
				}

			}
		});

	}

	/**
	 * 项目级别插件销毁
	 */
	public void projectPluginDestroy() {
		// One instance is stored under several handler names, so class names are tracked to call
		// onDestory only once per class.
		List<String> list = new ArrayList<String>();
		// 调用所有实现onDestory方法
		for (HyPlugin hyPlugin : pluginInstanceProject.values()) {
			if (hyPlugin != null) {
				String className = hyPlugin.getClass().getName();
				if (!list.contains(className)) {
					list.add(className);
					hyPlugin.onDestory();
				}
			}
		}
		list.clear();
		// 清空pluginInstance
		pluginInstanceProject.clear();
	}

	/**
	 * 全局插件级别销毁
	 */
	public void globalPluginDestroy() {
		// Iterating a synchronizedMap's views needs the map's own lock, which this block holds.
		List<String> list = new ArrayList<String>();
		// 调用所有实现onDestory方法
		synchronized (pluginInstanceGlobal) {
			for (HyPlugin hyPlugin : pluginInstanceGlobal.values()) {
				String className = hyPlugin.getClass().getName();
				if (!list.contains(className)) {
					if (hyPlugin != null) {
						list.add(className);
						hyPlugin.onDestory();
					}
				}

			}
		}
		list.clear();
		// 清空pluginInstance
		pluginInstanceGlobal.clear();
	}
}
