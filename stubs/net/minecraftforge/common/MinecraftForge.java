// Stand-in for Forge's MinecraftForge and its event bus: posting an event calls every @SubscribeEvent method
// of each registered object whose parameter accepts it.
package net.minecraftforge.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class MinecraftForge {
    public static final MinecraftForge EVENT_BUS = new MinecraftForge();

    private final List<Object> listeners = new ArrayList<>();

    public synchronized void register(Object target) { listeners.add(target); }

    public void post(Object event) {
        List<Object> targets;
        synchronized (this) { targets = List.copyOf(listeners); }
        for (Object target : targets) {
            for (Method method : target.getClass().getMethods()) {
                // Annotated methods without exactly one parameter are skipped here when an event
                // is posted, while Forge's event bus rejects them with an exception when the
                // object is registered.
                if (!method.isAnnotationPresent(SubscribeEvent.class) || method.getParameterCount() != 1
                        || !method.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    method.invoke(target, event);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
