package com.norrovel.dating.lib.viewinject.utils;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.viewinject.annotation.OnItemClickEvent;
import com.norrovel.dating.lib.viewinject.annotation.OnLongClickEvent;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds annotated fields to views and annotated methods to view events, looking the views up by
 * their id names under a root view.
 */
public class MasonViewUtils {

    /**
     * There is one shared instance for the whole process; getInstance is synchronized to create it
     * once.
     */
    private static MasonViewUtils sInstance;

    private Context mContext;

    // id name -> resource id, 0 when the app has no such id
    private final Map<String, Integer> mIdCache = new HashMap<>();

    private MasonViewUtils(Context context) {
        mContext = context;
    }

    public static synchronized MasonViewUtils getInstance(Context context) {
        // The application context is kept so that the singleton holds no activity. The passed
        // context is used if getApplicationContext gives null.
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        if (sInstance == null) {
            sInstance = new MasonViewUtils(app);
        } else if (sInstance.mContext != app) {
            // A new application instance (the process was restarted in place): its resources
            // give the ids from now on
            sInstance.mContext = app;
            // Cached ids came from the old resources, so all of them are looked up again.
            sInstance.mIdCache.clear();
        }
        return sInstance;
    }

    /**
     * Resource id of a type by name, 0 when it does not exist.
     */
    public int getResId(String name, String type) {
        // getIdentifier returns 0 for an unknown name; ids are searched in the app's own package.
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    private synchronized int getViewId(String name) {
        // Misses are cached as 0 too, so an unknown name is looked up only once. The method is
        // synchronized because the cache is shared.
        Integer id = mIdCache.get(name);
        if (id == null) {
            id = getResId(name, "id");
            mIdCache.put(name, id);
        }
        return id;
    }

    private View findView(View root, String name) {
        int id = getViewId(name);
        // Id 0 is never passed to findViewById.
        return id == 0 ? null : root.findViewById(id);
    }

    /**
     * Binds the fields and event methods of target, and of its superclasses up to the framework's
     * own classes, to the views found under root. A view that is not in root is left null.
     */
    public void inject(Object target, View root) {
        // A null target or root binds nothing.
        if (target == null || root == null) {
            return;
        }
        List<Class<?>> classes = new ArrayList<>();
        // The walk stops at the first java., javax. or android. class, and android.support classes
        // match that prefix as well. Inserting at the front leaves the list ordered from
        // superclass to target class.
        for (Class<?> clazz = target.getClass(); clazz != null && !isFrameworkClass(clazz); clazz = clazz.getSuperclass()) {
            classes.add(0, clazz);
        }
        // Superclasses first, so a subclass's handler for the same view replaces the inherited one
        for (Class<?> clazz : classes) {
            injectFields(clazz, target, root);
            injectEvents(clazz, target, root);
        }
    }

    private static boolean isFrameworkClass(Class<?> clazz) {
        String name = clazz.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }

    private void injectFields(Class<?> clazz, Object target, View root) {
        for (Field field : clazz.getDeclaredFields()) {
            BindViewById bind = field.getAnnotation(BindViewById.class);
            if (bind == null) {
                continue;
            }
            // An empty id uses the field name, so field "tvName" looks up the id "tvName".
            String name = bind.id().length() > 0 ? bind.id() : field.getName();
            View view = findView(root, name);
            if (view == null) {
                continue;
            }
            try {
                // The fields may be private. A field whose type cannot hold the view makes set
                // throw IllegalArgumentException, which is not caught here.
                field.setAccessible(true);
                field.set(target, view);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("can not bind view " + name + " to " + clazz.getName(), e);
            }
        }
    }

    private void injectEvents(Class<?> clazz, final Object target, View root) {
        for (final Method method : clazz.getDeclaredMethods()) {
            OnClickEvent click = method.getAnnotation(OnClickEvent.class);
            if (click != null) {
                // The methods may be private.
                method.setAccessible(true);
                for (String name : click.ids()) {
                    View view = findView(root, name);
                    if (view != null) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                invoke(method, target, v);
                            }
                        });
                    }
                }
            }
            OnLongClickEvent longClick = method.getAnnotation(OnLongClickEvent.class);
            if (longClick != null) {
                method.setAccessible(true);
                for (String name : longClick.ids()) {
                    View view = findView(root, name);
                    if (view != null) {
                        view.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                Object result = invoke(method, target, v);
                                // A method without a boolean result counts as handled
                                return !(result instanceof Boolean) || (Boolean) result;
                            }
                        });
                    }
                }
            }
            OnItemClickEvent itemClick = method.getAnnotation(OnItemClickEvent.class);
            if (itemClick != null) {
                method.setAccessible(true);
                for (String name : itemClick.ids()) {
                    View view = findView(root, name);
                    // Views that are missing or are not AdapterViews are skipped without error.
                    if (view instanceof AdapterView) {
                        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                invoke(method, target, parent, v, position, id);
                            }
                        });
                    }
                }
            }
        }
    }

    // Passes only as many of the event's arguments as the method takes
    private static Object invoke(Method method, Object target, Object... args) {
        // Arguments match by position, not by type: a one-parameter item handler gets the
        // AdapterView, not the position. A primitive parameter past the event's arguments gets
        // null, so invoke throws IllegalArgumentException.
        int count = method.getParameterTypes().length;
        Object[] params = new Object[count];
        System.arraycopy(args, 0, params, 0, Math.min(count, args.length));
        try {
            return method.invoke(target, params);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            // The handler's own runtime exception or error is rethrown as it is; a checked
            // exception is wrapped in a RuntimeException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }
}
