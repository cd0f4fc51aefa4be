/*
 * Finds and calls public methods by reflection, logging any exception and returning null in its
 * place.
 */
package com.ralnevio.common.reflect;

import com.ralnevio.common.log.Logger;

import java.lang.reflect.Method;

/**
 * Calls into optional libraries by reflection; failures are logged and give null.
 */
public final class ReflectionUtils {

    public static Method findMethod(Object target, String name, Class<?>... params) {
        try {
            // getMethod sees only public methods of the runtime class, including inherited ones.
            return target.getClass().getMethod(name, params);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    public static Object invoke(Object target, Method method, Object... args) {
        try {
            // An exception thrown by the called method is caught too, so null can mean failure or
            // a null return.
            return method.invoke(target, args);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }
}
