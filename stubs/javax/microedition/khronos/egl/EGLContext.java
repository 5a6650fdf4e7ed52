/*
 * All EGL calls reach one shared proxy that reports success without any driver.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the device's EGL, which the JVM host has no driver for: one config, version 1.4,
 * EGL_SUCCESS, and true, 0 or null for everything else. Nothing is drawn.
 */
public abstract class EGLContext {

    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[]{EGL10.class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    String name = method.getName();
                    // Ignores the attribute list and array size, unlike real EGL, which filters
                    // configs by them.
                    if (name.equals("eglChooseConfig")) {
                        if (args[2] != null) {
                            ((EGLConfig[]) args[2])[0] = new EGLConfig() {
                            };
                        }
                        ((int[]) args[4])[0] = 1;
                    } else if (name.equals("eglInitialize") && args[1] != null) {
                        ((int[]) args[1])[0] = 1;
                        ((int[]) args[1])[1] = 4;
                    } else if (name.equals("eglGetError")) {
                        return EGL10.EGL_SUCCESS;
                    }
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) {
                        return true;
                    }
                    return type == int.class ? (Object) 0 : null;
                }
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
