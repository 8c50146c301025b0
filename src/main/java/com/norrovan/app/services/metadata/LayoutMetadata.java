/*
 * A layout's ordered field entries plus the name it is stored under.
 */
package com.norrovan.app.services.metadata;

import java.util.ArrayList;

public class LayoutMetadata {
    public ArrayList<LayoutField> layouts;
    public String name;
}
