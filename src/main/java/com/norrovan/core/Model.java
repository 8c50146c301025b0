/*
 * Model keeps a static registry of every constructed model through weak references, so the
 * registry never keeps a model alive. Each model keeps its observers weakly too. The static
 * getModels lookups turn the live references into strong lists, filtered by nothing, by class or
 * by name.
 */
package com.norrovan.core;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Model {
    private static List<WeakReference<Model>> __models = new CopyOnWriteArrayList<WeakReference<Model>>();

    public Model(Object observer) {
        this();
        // Adds the first observer without the identity check that addObserver performs.
        this.observers.add(new WeakReference<Object>(observer));
    }

    public Model() {
        this.observers = new CopyOnWriteArrayList<WeakReference<Object>>();
        __models.add(new WeakReference<Model>(this));
    }
    protected String name;
    public String getName() {
        return name;
    }
    public void setName(String value) {
        this.name = value;
    }
    protected List<WeakReference<Object>> observers ;

    /**
     * Duplicates are detected by identity, so an observer already held is not added twice.
     */
    public void addObserver(Object observer) {
        boolean diplicated = false;
        for (WeakReference<Object> ref : observers) {
            if (ref != null && ref.get() == observer) {
                diplicated = true;
                break;
            }
        }
        if (!diplicated)
            observers.add(new WeakReference<Object>(observer));
    }
    public void removeObserver(Object observer) {
        // Removes only the first reference that points to the observer.
        for (WeakReference<Object> ref : observers) {
            if (ref != null && ref.get() == observer) {
                observers.remove(ref);
                break;
            }
        }
    }
    public void removeAllObservers() {
        observers.clear();
    }
    public static ArrayList<Model> getModels() {
        ArrayList<Model> models = new ArrayList<Model>();
        ArrayList<WeakReference<Model>> willRemove = new ArrayList<WeakReference<Model>>();
        // Also prunes the references whose models have been collected; the filtered lookups below
        // do not prune.
        for (WeakReference<Model> ref : __models) {
            if (ref.get() != null) {
                models.add(ref.get());
            } else {
                willRemove.add(ref);
            }
        }
        __models.removeAll(willRemove);
        return models;
    }
    public static ArrayList<Model> getModels(final Class<? extends Model> cls) {
        ArrayList<Model> models = null;
        // Returns null when no model was ever registered, but an empty list when none match.
        if (__models.size() == 0) {
            return models;
        } else {
            models = new ArrayList<Model>();
            for (WeakReference<Model> ref : __models) {
                Model model = ref.get();
                if (model != null && cls.isInstance(model)) {
                    models.add(model);
                }
            }
        }
        return models;
    }
    public static ArrayList<Model> getModels(String name)
    {
        if (__models.size() == 0) return null;
        ArrayList<Model> models = new ArrayList<Model>();
        for (WeakReference<Model> ref : __models) {
            Model model = ref.get();
            // name must not be null, because equalsIgnoreCase is called on it.
            if (model != null && name.equalsIgnoreCase(model.getName()))
            {
                models.add(model);
            }
        }
        return models;
    }
}
