package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for Bukkit's PluginManager: the plug-ins the stand-in Server loaded, by name, and their event handlers. */
public class PluginManager {

    private record Handler(EventPriority priority, Listener listener, Method method) {
    }

    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h != null) {
                handlers.add(new Handler(h.priority(), listener, m));
            }
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void addPlugin(String name, JavaPlugin plugin) {
        plugins.put(name, plugin);
    }

    /** Forgets every plug-in and handler, as a reload does before the plug-ins are created again. */
    public void clearPlugins() {
        plugins.clear();
        handlers.clear();
    }

    /** Runs each handler whose parameter takes this event, in priority order. */
    public void callEvent(Event event) throws ReflectiveOperationException {
        for (Handler h : handlers) {
            if (h.method().getParameterTypes()[0].isInstance(event)) {
                h.method().invoke(h.listener(), event);
            }
        }
    }
}
