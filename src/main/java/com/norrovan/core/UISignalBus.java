/*
 * Routes UISignal objects to handler methods. send and forward first decide whether the current or
 * next object is a responder, then routes resolves the object whose methods handle the signal, and
 * forward(signal, Class) looks up an @AsUISignal method whose name equals the signal name, falling
 * back to UISignalHandler. Both the annotated call and the fallback are posted to the main looper,
 * so delivery happens after the routing call returns. The per-class method cache is filled on the
 * first dispatch to a class and is never cleared.
 */
package com.norrovan.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.core.utils.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import net.vidageek.mirror.dsl.Mirror;

public class UISignalBus {

    /**
     * Single process-wide bus; methodMaps caches, per dispatch-target class, handler methods keyed
     * by signal name, so each class is scanned once.
     */
    private static UISignalBus sharedInstance = new UISignalBus();

    private HashMap<Class<?>, HashMap<String, Method>> methodMaps;

    private UISignalBus() {

        methodMaps = new HashMap<Class<?>, HashMap<String, Method>>();

    }

    public static UISignalBus getSharedInstance() {
        return sharedInstance;
    }

    /**
     * Looks up a no-argument method by name on the target's runtime class; args is not passed on,
     * and target must be non-null. A null result means no method was found, it returned nothing,
     * or the call failed.
     */
    protected Object invokeMethod(Object target, String methodName, Object... args) {
        Method method = new Mirror().on(target.getClass()).reflect().method(methodName).withoutArgs();
        Object result = null;
        if (null != method) {
            try {
                result = method.invoke(target);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * A Boolean from the object's own isUISignalResponder() wins, so a View can opt out by
     * returning false; without it, Views, Activities and support Fragments respond and anything
     * else does not.
     */
    protected boolean isUISignalResponder(Object target) {
        Object isResponderObject = invokeMethod(target, "isUISignalResponder");
        if (isResponderObject instanceof Boolean) {
            return ((Boolean)isResponderObject).booleanValue();
        }
        if (target instanceof View) {
            return true;
        }
        return target instanceof Activity || target instanceof Fragment;
    }

    /**
     * Uses the object's signalTarget() result if non-null, otherwise a View's Context, or the
     * Activity or Fragment itself; any other object gives null, which stops routing.
     */
    protected Object getSignalTarget(UISignal signal) {
        Object signalTarget =  invokeMethod(signal.getTarget(), "signalTarget");
        if (signalTarget == null) {
            if (signal.getTarget() instanceof View ) {
                signalTarget = ((View) signal.getTarget()).getContext();
            }
            else if (signal.getTarget() instanceof Activity) {
                signalTarget = signal.getTarget();
            }  else if (signal.getTarget() instanceof Fragment) {
                signalTarget = signal.getTarget();
            }
        }

        return signalTarget;
    }

    /**
     * A dead signal is logged and gives false. A missing or non-responding target counts as
     * immediate arrival and gives true; otherwise the signal is routed, and since delivery is
     * posted, the result is the state at return, normally still sending.
     */
    public boolean send(UISignal signal) {
        boolean isArrived = false;
        if (signal.isDead()) {
            Log.e(this.getClass().getName(), String.format("signal '%s', already dead", signal.getName()));
        }
        else {
            if (signal.getTarget() == null || !isUISignalResponder(signal.getTarget())) {
                signal.setArrived();
            }
            else {
                signal.setSending();
                routes(signal);
            }
            isArrived = signal.isArrived();
        }
        return isArrived;
    }

     protected void routes(UISignal signal) {
         Object signalTarget = getSignalTarget(signal);
         if (signalTarget != null) {
            // Passing the dispatch target's own class keeps the method scan and the cache key on
            // the same class.
            forward(signal, signalTarget.getClass());
         }
     }

    public boolean forward(UISignal signal) {
        return forward(signal, (Object) null);
    }

    public boolean forward(UISignal signal, Object nextTarget) {
        boolean isArrived = false;
        if (signal.isDead()) {
            Log.e(this.getClass().getName(), String.format("signal '%s', already dead", signal.getName()));
        }
        else {

            if (signal.getTarget() == null) {
                Log.e(this.getClass().getName(), String.format("signal '%s', no target", signal.getName()));
            }
            else {
                // a View without explicit next target bubbles up to its parent
                if (nextTarget == null) {
                    if (signal.getTarget() instanceof View) {
                        ViewParent target = ((View) signal.getTarget()).getParent();
                        if (target instanceof ViewGroup) {
                            nextTarget = target;
                        }
                    }
                }
                // Reached for a non-View target or a View whose parent is no ViewGroup: the call
                // reports true while the state stays as it was.
                if (nextTarget == null) {
                    signal.isArrived();
                    return true;
                } else {
                    if (isUISignalResponder(nextTarget)) {
                        signal.setTarget(nextTarget);
                        signal.setSending();
                        routes(signal);
                    } else {
                        signal.setArrived();
                    }
                }
                isArrived = signal.isArrived();
            }
        }
        return isArrived;
    }

    /**
     * getSignalTarget runs again here, so an object's signalTarget() method is called once in
     * routes and once more here.
     */
    public void forward(final UISignal signal, Class<?> cls){

        final Object signalTarget = getSignalTarget(signal);
        HashMap<String, Method> methodMap = methodMaps.get(signalTarget.getClass());
        if (methodMap == null) {
            methodMap = new HashMap<String, Method>();
            methodMaps.put(signalTarget.getClass(), methodMap);
            Method[] methods = new Mirror().on(cls).reflectAll().methods().toArray(new Method[0]);
            // collect methods annotated with @AsUISignal taking a single UISignal, keyed by signal name
            for (final Method method : methods) {
			if (method.isAnnotationPresent(AsUISignal.class)) {
                Class[] paramTypes = method.getParameterTypes();
                if (paramTypes.length == 1 && paramTypes[0] == UISignal.class) {
                    // Two annotated methods with the same name overwrite each other, keeping
                    // whichever the reflection order put last.
                    methodMap.put(method.getAnnotation(AsUISignal.class).name(), method);
                }

			}

			}
		}
			// With no matching method and no UISignalHandler target, nothing is delivered and the
			// state stays sending.
			Method method = methodMap.get(signal.getName());
			if(signalTarget != null){
                if (method != null) {
                    final Method mt = method;
                    new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                public void run() {
                                    try {
                                        // An exception thrown inside the handler is rethrown as a
                                        // RuntimeException on the main thread, while an access
                                        // failure is only printed.
                                        mt.invoke(signalTarget, signal);
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    } catch (InvocationTargetException e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                            });
                } else {
                    if (signalTarget instanceof UISignalHandler) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                ((UISignalHandler) signalTarget).handleUISignal(signal);
                            }

                        });

                    }
                }
		}
	}
}
