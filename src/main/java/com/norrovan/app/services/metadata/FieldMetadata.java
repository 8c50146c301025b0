/*
 * Describes one entity field: its type, label, remark, default, editability, size limits, enum
 * reference and picker. MetaDataService fills it from the server map.
 */
package com.norrovan.app.services.metadata;

public class FieldMetadata {
	public enum Type {
		Text,
		Integer,
		Enum,
		PrimaryKey,
		ForeignKey,
		Timestamp,
		Phone,
		Email,
		Decimal,
		Boolean,
		Date,
		UUID,
		Accessor,
		QQId,
		FaceBookId,
		TwitterId,
		WeChatId,
		YammerId,
		GooglePlusId,
		LinkedInId,
		WeiBoId,
		GeoPoint,
		MobilePhone,
		URI,
		Image,
		Anniversary,
		RtfText,
		Percentage
	}
	
	public String name;
	public String label;
	public String remark;
	/**
	 * parseEntity overwrites this default with a map lookup, so an unknown type string leaves
	 * null.
	 */
	public Type type = Type.Text;
	public String defaultValue;
	public boolean editable;
	public int length;
	public int precision;
	public String enumName;

    public boolean isUserDefined;

    public String picker;
}
