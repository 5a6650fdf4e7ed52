package standin;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's renderer: a GL20 and GL10 that draws nothing. It reports OpenGL ES
 * 2.0, compiled and linked shaders, a complete framebuffer and increasing object ids, and 0, false,
 * "" or null for everything else, so the game runs its frames on a host without a GPU.
 */
public final class StandInGL implements InvocationHandler {

    private int nextId;

    public static Object create() {
        return Proxy.newProxyInstance(StandInGL.class.getClassLoader(), new Class<?>[]{GL20.class, GL10.class},
                new StandInGL());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        Class<?> type = method.getReturnType();
        if (name.equals("glGetString")) {
            return (Integer) args[0] == GL20.GL_VERSION ? "OpenGL ES 2.0" : "";
        }
        if (name.equals("glCheckFramebufferStatus")) {
            return GL20.GL_FRAMEBUFFER_COMPLETE;
        }
        if (name.startsWith("glGen") || name.startsWith("glCreate")) {
            if (type == int.class) {
                return ++nextId;
            }
            IntBuffer ids = (IntBuffer) args[args.length - 1];
            for (int i = ids.position(); i < ids.limit(); i++) {
                ids.put(i, ++nextId);
            }
            return null;
        }
        if (name.startsWith("glGet") && name.endsWith("iv") && args[args.length - 1] instanceof IntBuffer) {
            int pname = (Integer) args[1];
            boolean ok = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS
                    || pname == GL20.GL_VALIDATE_STATUS;
            IntBuffer out = (IntBuffer) args[args.length - 1];
            out.put(out.position(), ok ? 1 : 0);
            return null;
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == String.class) {
            return "";
        }
        if (type == int.class) {
            return 0;
        }
        if (type == float.class) {
            return 0f;
        }
        return null;
    }
}
