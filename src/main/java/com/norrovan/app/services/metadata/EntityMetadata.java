/*
 * One entity's fields, keyed by each field's own name attribute.
 */
package com.norrovan.app.services.metadata;

import java.util.HashMap;

public class EntityMetadata {
	public String name;
	public HashMap<String,FieldMetadata> fields;
}
