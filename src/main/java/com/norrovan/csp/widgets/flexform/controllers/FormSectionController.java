/*
 * Groups form elements under a key and title. It stores its elements in order but lays none of
 * them out itself; its own view is just the title text.
 */
package com.norrovan.csp.widgets.flexform.controllers;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norrovan.csp.widgets.flexform.FormElementController;

import java.util.ArrayList;
import java.util.List;

/**
 * A form section: a header row showing the title (none for a null title) and the section's
 * elements, which the form lays out below it.
 */
public class FormSectionController extends FormElementController {
    private final String title;
    private final List<FormElementController> elements = new ArrayList<FormElementController>();

    public FormSectionController(Context ctx, String key, String title) {
        super(ctx, key);
        this.title = title;
    }

    public void addElement(FormElementController element) {
        elements.add(element);
    }

    public List<FormElementController> getElements() {
        // The live list is returned, so changes by the caller change the section.
        return elements;
    }

    public FormElementController getElement(String key) {
        // Linear search in insertion order: the first element with an equal key wins, and null
        // means none matches.
        for (FormElementController element : elements) {
            if (element.getKey().equals(key)) {
                return element;
            }
        }
        return null;
    }

    @Override
    protected View createView() {
        TextView view = new TextView(getContext());
        view.setText(title);
        // A null title hides the header entirely rather than showing an empty row.
        view.setVisibility(title == null ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public void refresh() {
        ((TextView) getView()).setText(title);
    }
}
