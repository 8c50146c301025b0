/*
 * Two paths produce a list of Layout groups, each a named list of FlexForm.Attribute. The metadata
 * path reads a cached layout plus the cached entity metadata from MetaDataService. The template
 * path parses a JSON array into one group per element. Both end in attribute(), which copies
 * label, remark, type, length and enum name from a FieldMetadata, and layout(), which wraps the
 * attributes. Both return null rather than an empty list when data is missing or malformed.
 */
package com.norrovan.csp.customer.logical;

import android.content.Context;
import android.text.TextUtils;

import com.norrovan.app.Application;
import com.norrovan.app.services.metadata.EntityMetadata;
import com.norrovan.app.services.metadata.FieldMetadata;
import com.norrovan.app.services.metadata.LayoutField;
import com.norrovan.app.services.metadata.LayoutMetadata;
import com.norrovan.app.services.metadata.MetaDataService;
import com.norrovan.csp.customer.datadesc.Layout;
import com.norrovan.csp.widgets.flexform.FlexForm;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds form layouts for the customer and contact screens: from the layout the server's metadata
 * defines ("customerEdit", "customerView", "contactView"), or from a bundled template when the
 * metadata has none. A template is a JSON array of groups:
 * [{"name":group,"fields":[{"name","label","type","length","editable","noBlank"}]}]; the entity's
 * metadata, when cached, supplies the label, type and length of a field.
 */
public class LayoutOperation {
	private final Context context;

	public LayoutOperation(Context context) {
		this.context = context;
	}

	/**
	 * Delegates to buildLayoutsForEntity.
	 */
	public List<Layout> getLayouts(String layoutName) {
		return buildLayoutsForEntity(layoutName);
	}

	/**
	 * Delegates to buildLayoutsFromTemplate.
	 */
	public List<Layout> parseLayouts(String entityName, String template) {
		return buildLayoutsFromTemplate(entityName, template);
	}

	/** The metadata's layout as one group, or null when the metadata holds none. */
	public List<Layout> buildLayoutsForEntity(String layoutName) {
		MetaDataService service = Application.getService(MetaDataService.class);
		// Without the metadata service there is nothing to read, so the caller gets null, the same
		// as when no layout is cached.
		if (service == null) {
			return null;
		}
		LayoutMetadata layoutMeta = service.getCachedLayoutMetaData(layoutName);
		// The entity is chosen by the layout name's prefix: "contactView" reads the Contact
		// metadata, while "customerEdit", "customerView" and any other name read Customer.
		EntityMetadata entity = service.getCachedMetaData(layoutName.startsWith("contact") ? "Contact" : "Customer");
		if (layoutMeta == null || layoutMeta.layouts == null || entity == null || entity.fields == null) {
			return null;
		}
		List<FlexForm.Attribute> attributes = new ArrayList<FlexForm.Attribute>();
		for (LayoutField field : layoutMeta.layouts) {
			FieldMetadata meta = entity.fields.get(field.name);
			if (meta != null) {
				// Layout fields absent from the entity metadata are dropped. sortOrder is
				// attributes.size(), so orders stay contiguous: fields A, B, C with B unknown give
				// A 0 and C 1.
				attributes.add(attribute(meta, field.name, attributes.size(), field.canEdit, field.isNoBlank()));
			}
		}
		List<Layout> layouts = new ArrayList<Layout>();
		layouts.add(layout(layoutName, attributes));
		return layouts;
	}

	public List<Layout> buildLayoutsFromTemplate(String entityName, String template) {
		if (TextUtils.isEmpty(template)) {
			return null;
		}
		MetaDataService service = Application.getService(MetaDataService.class);
		// Entity metadata is optional here; without it every field is described by the template
		// alone.
		EntityMetadata entity = service == null ? null : service.getCachedMetaData(entityName);
		List<Layout> layouts = new ArrayList<Layout>();
		try {
			JSONArray groups = new JSONArray(template);
			for (int i = 0; i < groups.length(); i++) {
				JSONObject group = groups.getJSONObject(i);
				JSONArray fields = group.getJSONArray("fields");
				List<FlexForm.Attribute> attributes = new ArrayList<FlexForm.Attribute>();
				for (int j = 0; j < fields.length(); j++) {
					JSONObject f = fields.getJSONObject(j);
					String name = f.getString("name");
					// Cached entity metadata wins over the template, so a template's label, type
					// or length is used only for a field the metadata does not know.
					FieldMetadata meta = entity == null || entity.fields == null ? null : entity.fields.get(name);
					if (meta == null) {
						meta = new FieldMetadata();
						meta.label = f.optString("label", name);
						// Type.valueOf throws on a name that is not a constant, which ends the
						// whole parse with null.
						meta.type = FieldMetadata.Type.valueOf(f.optString("type", "Text"));
						meta.length = f.optInt("length");
					}
					// Fields are editable unless the template says otherwise, and required only
					// when noBlank is true. sortOrder is the field's position within its group.
					attributes.add(attribute(meta, name, j, f.optBoolean("editable", true), f.optBoolean("noBlank")));
				}
				layouts.add(layout(group.optString("name"), attributes));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return layouts;
	}

	private static Layout layout(String name, List<FlexForm.Attribute> attributes) {
		Layout layout = new Layout();
		layout.setName(name);
		layout.setAttributes(attributes);
		return layout;
	}

	private static FlexForm.Attribute attribute(FieldMetadata meta, String name, int order, boolean editable, boolean required) {
		FlexForm.Attribute attribute = new FlexForm.Attribute();
		attribute.name = name;
		attribute.title = meta.label;
		// A null remark or enumName becomes an empty string, so the form never gets null for
		// description or hint.
		attribute.description = meta.remark == null ? "" : meta.remark;
		attribute.type = meta.type;
		attribute.maxLength = meta.length;
		attribute.sortOrder = order;
		attribute.editable = editable;
		attribute.required = required;
		attribute.hint = meta.enumName == null ? "" : meta.enumName;
		return attribute;
	}
}
