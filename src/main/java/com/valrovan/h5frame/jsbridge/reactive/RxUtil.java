/*
 * Singleton that routes a CallNativeRequest to registered listener objects by reflection. For each
 * listener, post finds a declared method marked ValroVanJavascriptInterface whose name equals the
 * request's function name. It builds an instance of the listener class's annotated nested callback
 * class, inserts it at the first parameter position that can accept it, and invokes the method
 * with the request's string params. The listener list and the last registered BaseGameView are
 * shared by every dispatch, and register must come first for a call to reach anything.
 */
package com.valrovan.h5frame.jsbridge.reactive;

import android.util.Pair;

import com.valrovan.h5frame.dto.CallNativeRequest;
import com.valrovan.h5frame.jsbridge.logic.CallJsHandler;
import com.valrovan.h5frame.jsbridge.reactive.annotation.ValroVanJavascriptCallback;
import com.valrovan.h5frame.jsbridge.reactive.annotation.ValroVanJavascriptInterface;
import com.valrovan.h5frame.view.BaseGameView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * jssdk方式一：反应式功能
 * 将js的调用请求分发到已注册对象中带有{@link ValroVanJavascriptInterface}注解的同名方法
 */
public class RxUtil {
    /**
     * Copy-on-write, so register or unregister during a post does not disturb the loop, which
     * walks a snapshot.
     */
    private List<Object> listenerList = new CopyOnWriteArrayList<>();
    /**
     * Overwritten on every register, so all callbacks are wired to the most recently registered
     * view.
     */
    private BaseGameView mBaseGameView;

    private static RxUtil INSTANCE;

    private RxUtil() {
    }

    public static RxUtil get() {
        // Creation is synchronized so concurrent first calls share one instance.
        synchronized (RxUtil.class) {
            if (INSTANCE == null)
                INSTANCE = new RxUtil();
            return INSTANCE;
        }
    }

    /**
     * 找到带有ValroVanJavascriptCallback注解且可作为方法参数的内部类，返回参数位置及其实例
     */
    private Pair<Integer, Object> getCallbackParam(Object object, Method method) {
        Class<?>[] classes = object.getClass().getDeclaredClasses();
        Class<?>[] params = method.getParameterTypes();
        if (null == classes) {
            return null;
        }
        if (null == params) {
            return null;
        }
        // The nested class needs an accessible no-argument constructor; a non-static inner class
        // has none, so newInstance throws and null is returned. The first parameter whose type can
        // hold the class wins, so a parameter typed Object placed before the real callback slot
        // would take the callback.
        for (Class classNode : classes) {
            if (!classNode.isAnnotationPresent(ValroVanJavascriptCallback.class)) {
                continue;
            }
            for (int i = 0; i < params.length; i++) {
                if (params[i].isAssignableFrom(classNode)) {
                    try {
                        return new Pair<>(i, classNode.newInstance());
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                        return null;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        return null;
                    }
                }

            }
        }
        return null;
    }

    private Method getMatchValroVanJsInterfaces(Object object, CallNativeRequest callNativeRequest) {
        // Only methods declared on the object's own class are seen, not inherited ones; matching
        // is by name alone, so the parameter count is not checked.
        Method[] methods = object.getClass().getDeclaredMethods();
        if (null != methods) {
            for (Method method : methods) {
                if (method.isAnnotationPresent(ValroVanJavascriptInterface.class)) {
                    if (isMethodMatch(method, callNativeRequest)) {
                        return method;
                    }
                }

            }
        }
        return null;
    }

    private boolean isEmpty(String param) {
        if (null == param) {
            return true;
        }
        // A blank or whitespace-only function name counts as empty and matches no method.
        if ("".equals(param.trim())) {
            return true;
        }
        return false;
    }

    private boolean isMethodMatch(Method method, CallNativeRequest callNativeRequest) {
        if (null == method) {
            return false;
        }
        if (null == callNativeRequest) {
            return false;
        }
        String funcName = callNativeRequest.getFuncName();
        if (!(null != method && !isEmpty(funcName) && method.getName() != null && method.getName().equals(funcName))) {
            return false;
        }
        return true;
    }

    /**
     * 拼接params，将回调对象插入到对应位置
     */
    public Object[] makeupParams(Pair<Integer, Object> pair, Object[] params) {
        if (null != pair && params != null && params.length != 0) {
            ArrayList<Object> paramsList = new ArrayList<>();
            for (int i = 0; i < params.length; i++) {
                Object param = params[i] == null ? "" : params[i];//null参数替换为空字符串
                if (Long.class.equals(param.getClass())) {
                    param = Long.parseLong((String) (params[i]));
                }
                paramsList.add(param);
            }
            // Inserts the callback at its parameter index and shifts later arguments right: params
            // ["a","b"] with the callback at index 1 give ["a", callback, "b"].
            paramsList.add(pair.first, pair.second);
            return paramsList.toArray();
        } else if (null != pair) {
            params = new Object[1];
            params[0] = pair.second;
        }
        return params;
    }

    public void post(CallNativeRequest callNativeRequest) {
        // Every listener with a matching method is invoked, so one request can run several
        // methods.
        for (Object object : listenerList) {//如果有多个实现类的话
            Method method = getMatchValroVanJsInterfaces(object, callNativeRequest);
            try {
                String[] params = callNativeRequest.getParams();
                //寻找参数中是否含有回调方法
                Pair<Integer, Object> pair = getCallbackParam(object, method);
                // The callback instance is cast to CallJsHandler, so the annotated class must
                // extend it; it is told the page function to call and the view to call it through.
                if (null != pair && pair.second != null) {
                    ((CallJsHandler) (pair.second)).setCallbackFuncName(callNativeRequest.getCallbackFunc());
                    ((CallJsHandler) (pair.second)).setupWebview(mBaseGameView);

                }
                Object[] newParams = makeupParams(pair, params);
                if (null != newParams && newParams.length != 0) {
                    method.invoke(object, newParams);
                } else {
                    method.invoke(object);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 程序员在所有实现类中注册
     */
    public void register(BaseGameView baseGameView, Object object) {
        mBaseGameView = baseGameView;
        listenerList.add(object);
    }

    /**
     * 程序员在所有实现类中注销
     */
    public void unregister(Object object) {
        listenerList.remove(object);
    }
}
