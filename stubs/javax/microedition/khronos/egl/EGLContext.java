// Stand-in for Android's EGL entry point, ahead of android-all on the class path: the JVM has no
// EGL driver, so getEGL answers as a device with no GPU (every call false, 0 or null).
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    public static EGL getEGL() {
        // Even equals, hashCode and toString answer false, 0 and null.
        return (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[]{EGL10.class},
                (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return false;
                    if (type == int.class) return 0;
                    return null;
                });
    }

    public abstract GL getGL();
}
