package com.norrovan.csp.customer.view;

import android.content.Context;

/**
 * The simple Array wheel adapter
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    
    private final T items[];

    /**
     * Constructor
     * @param context the current context
     * @param items the items
     */
    public ArrayWheelAdapter(Context context, T items[]) {
        super(context);
        
        this.items = items;
    }
    
    @Override
    public CharSequence getItemText(int index) {
        // Indexes outside the array return null instead of throwing. Non-text items are shown
        // through toString and must not be null.
        if (index >= 0 && index < items.length) {
        	T item = items[index];
        	
        	return (item instanceof CharSequence) ? (CharSequence)item : item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
