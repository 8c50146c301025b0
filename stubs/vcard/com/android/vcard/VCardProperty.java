// Stand-in for AOSP's com.android.vcard.VCardProperty: one vCard line (name, parameters, values).
package com.android.vcard;

import java.util.ArrayList;
import java.util.List;

public class VCardProperty {
    private String name;
    private final List<String> parameters = new ArrayList<String>();
    private final List<String> values = new ArrayList<String>();

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Takes one string, while AOSP's addParameter takes a name and a value.
     */
    public void addParameter(String parameter) {
        parameters.add(parameter);
    }

    public List<String> getParameters() {
        return parameters;
    }

    public void addValues(List<String> values) {
        this.values.addAll(values);
    }

    public List<String> getValueList() {
        return values;
    }
}
