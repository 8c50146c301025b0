/*
 * Builds a vertical Android form from attribute descriptions, grouping rows into sections and
 * keeping their values in a key-value FormModel. Callers add fields with createSection and
 * addAttribute, then call setupView to put each section header and its rows into this layout in
 * insertion order. Values come in through setValue, which writes into the model and refreshes
 * rows. They go out through getValue, which reads the model or the row view tags. Enum and
 * ForeignKey fields take no typing; taps and focus on them go through dispatchAttributeClick to
 * the registered listeners, and edits mark the form changed only after enableChangeTracking.
 */
package com.norrovan.csp.widgets.flexform;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norrovan.app.services.metadata.FieldMetadata;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.themes.ThemeManager;
import com.norrovan.csp.widgets.flexform.controllers.BirthdayPickerController;
import com.norrovan.csp.widgets.flexform.controllers.DatePickerController;
import com.norrovan.csp.widgets.flexform.controllers.EditTextController;
import com.norrovan.csp.widgets.flexform.controllers.FormSectionController;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlexForm extends LinearLayout {
    /**
     * Sections in insertion order; setupView and every lookup walk this list, so when two sections
     * hold the same key the first one wins.
     */
    private final List<FormSectionController> sections = new ArrayList<FormSectionController>();
    private RouteClickListener routeClickListener;
    private EnumListener enumListener;
    private RelationShipListener relationShipListener;
    private ClickListener clickListener;
    /**
     * Null until setMode is called. With null, addAttribute locks a field only when the attribute
     * is not editable, and required marks stay hidden.
     */
    private MODE mode;
    /**
     * Off by default; while off, neither typing nor model events mark the form changed.
     */
    private boolean trackChanges = false;
    /**
     * No method here sets it back to false once it is true. getValue returns null while it is
     * false.
     */
    private boolean changed = false;
    private int counter = 0;
    /**
     * Default in-memory model backed by a HashMap, where a missing key reads as null. Its
     * writeValue stores without firing events; only FormModel.setValue notifies listeners.
     */
    private FormModel model = new FormModel() {
        private final Map<String, Object> values = new HashMap<String, Object>();

        @Override
        public Object readValue(String key) {
            return values.get(key);
        }

        @Override
        public void writeValue(String key, Object value) {
            values.put(key, value);
        }
    };
    /**
     * Receives FormModel.setValue events, whose property name is the field key, and refreshes the
     * matching row so its view shows the new value. Keys with no row are ignored.
     */
    private PropertyChangeListener modelListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent theEvent) {
            FormElementController controller = findElement(theEvent.getPropertyName());
            if (controller != null) {
                if (trackChanges) {
                    changed = true;
                }
                controller.refresh();
            }
        }
    };

    public FlexForm(Context context) {
        super(context);
        init();
    }

    public FlexForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlexForm(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // isInEditMode is true in the layout editor preview, where no model listener is bound.
        if (!isInEditMode()) {
            rebindModelListener();
        }
    }

    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setRouteClickListener(RouteClickListener routeClickListener) {
        this.routeClickListener = routeClickListener;
    }

    public void setRelationShipListener(
            RelationShipListener relationShipListener) {
        this.relationShipListener = relationShipListener;
    }

    public void setEnumListener(EnumListener enumListener) {
        this.enumListener = enumListener;
    }

    protected FormModel getModel() {
        return model;
    }

    /**
     * Rows receive the model in setupView, so call this before setupView or existing rows keep
     * reading the earlier model.
     */
    protected void setModel(FormModel theModel) {
        this.model = theModel;
        rebindModelListener();
    }

    /**
     * Removing first keeps a single registration when the same model is bound again;
     * PropertyChangeSupport would otherwise deliver each event twice.
     */
    private void rebindModelListener() {
        getModel().removeListener(modelListener);
        getModel().addListener(modelListener);
    }

    public List<FormSectionController> getSections() {
        return sections;
    }

    /**
     * Compares keys with equals, so case matters. Returns the first match or null, and
     * addAttribute relies on that null to create the section.
     */
    public FormSectionController getSection(String sectionKey) {
        for (FormSectionController fc : getSections()) {
            if (fc.getKey().equals(sectionKey))
                return fc;
        }
        return null;
    }

    protected void addSection(FormSectionController theSection) {
        sections.add(theSection);
    }

    /**
     * Asks each section in order for the key and returns the first hit, or null when no section
     * holds it.
     */
    public FormElementController findElement(String theKey) {
        for (FormSectionController $section : getSections()) {
            FormElementController controller = $section.getElement(theKey);
            if (controller != null) {
                return controller;
            }
        }
        return null;
    }

    /**
     * Counts row controllers only; section header views are not included.
     */
    protected int getNumberOfElements() {
        int count = 0;
        for (FormSectionController $section : getSections()) {
            count += $section.getElements().size();
        }
        return count;
    }

    // Methods to make a dynamic and changeable form model

    public void clearSections() {
        // Drops the controllers and their views together; values already in the model are not
        // cleared.
        this.sections.clear();
        this.removeAllViews();
    }

    public void setMode(MODE mode) {
        this.mode = mode;
    }

    public void enableChangeTracking() {
        this.trackChanges = true;
    }

    /**
     * Call after all addAttribute calls. Each section's header view is added first, followed by
     * its rows, and every controller receives the current model here. Views are created lazily by
     * the getView calls in this loop.
     */
    public void setupView() {
        this.setOrientation(LinearLayout.VERTICAL);
        for (FormSectionController $section : getSections()) {
            ((FormElementController) $section).setModel(getModel());
            this.addView($section.getView());

            for (FormElementController $element : $section.getElements()) {
                $element.setModel(getModel());
                this.addView($element.getView());
            }
        }
    }

    /**
     * Goes through FormModel.setValue, so a different value fires an event that refreshes the row
     * and, with tracking on, marks the form changed. An equal value does nothing.
     */
    public void setValue(String theKey, String theValue) {
        getModel().setValue(theKey, theValue);
    }

    /**
     * Stores the object on the row's view tag rather than in the model; getValue returns that tag
     * for Enum, ForeignKey and Anniversary fields. An unknown key is only logged.
     */
    public void setValueObject(String theKey, Object theValue) {

        FormElementController $element = findElement(theKey);
        if ($element == null) {
            Log.i("getValue", "not find field");
        } else {
            $element.getView().setTag(theValue);
        }

    }

    @SuppressWarnings("unchecked")
    public void setValue(Map<String, Object> values) {
        if (values == null) {
            return;
        }
        for (FormSectionController controller : this.getSections()) {
            for (FormElementController $controller : controller.getElements()) {
                Attribute tag = (Attribute) $controller.getTag();
                String key = tag.getName();
                // Every type except Enum and ForeignKey first gets the raw value's text,
                // Anniversary and Timestamp included; their branches below then overwrite it.
                if ((tag.getType() != FieldMetadata.Type.Enum)
                        && (tag.getType() != FieldMetadata.Type.ForeignKey)) {
                    getModel().writeValue(key, getStringValue(values, key));
                    // Empty values hide the indicator. The cast holds for rows built by
                    // addAttribute, which are all EditTextController instances, the picker
                    // controllers included.
                    if (TextUtils.isEmpty(getStringValue(values, key))) {
                        ((EditTextController) $controller).getIndicatorView().setVisibility(
                                View.GONE);
                    }
                }
                // Enum values arrive as a map. Its "label" entry is shown, or "" when missing, and
                // the whole map is kept on the view tag for getValue.
                if (tag.getType() == FieldMetadata.Type.Enum) {
                    Map<String, Object> mapValue = Utils.getMap(values,
                            key);
                    getModel().writeValue(key,
                            getStringValue(mapValue, "label"));
                    $controller.getView().setTag(mapValue);
                }
                //生日 此节 将json格式的 生日 转换为 用户美易读的格式，并取出原始存储的id
                if (tag.getType() == FieldMetadata.Type.Anniversary) {
                    // A String is parsed as a full timestamp with a numeric zone offset and shown
                    // as month and day, and the string itself goes to the view tag. Parsing
                    // converts it to the device time zone, so the shown day can differ from the
                    // day in the string.
                    Object birthday = values.get(key);
                    if (birthday != null) {

                        try {
                            if (birthday instanceof String) {
                                String birthdayString = (String) birthday;
                                SimpleDateFormat sdf = new SimpleDateFormat(
                                        "yyyy-MM-dd'T'HH:mm:ss.SSS Z");
                                final Date birthdayDate = sdf.parse(birthdayString);
                                SimpleDateFormat format = new SimpleDateFormat(
                                        "MM月d日");
                                //写界面
                                getModel().writeValue(key,
                                        format.format(birthdayDate));
                                //保存id
                                $controller.getView().setTag(birthdayString);
                            } else if (birthday instanceof Map<?, ?>) {
                                // A map supplies a 1-based "month" and a "day". The date is built
                                // in the current year at the current time of day; for example
                                // month "3", day "5" gives setMonth(2), setDate(5) and shows
                                // "03月5日".
                                Map<String, Object> birthdayMap = (Map<String, Object>) birthday;
                                int month = Integer
                                        .parseInt(getStringValue(birthdayMap,
                                                "month"));
                                int day = Integer
                                        .parseInt(getStringValue(birthdayMap,
                                                "day"));
                                Date birthdayDate = new Date();
                                // move to the first day so that changing the month cannot overflow
                                birthdayDate.setDate(1);
                                // A month below 1 becomes 0, which is January.
                                birthdayDate.setMonth(month - 1 >= 0 ? month - 1
                                        : 0);
                                // Date is lenient, so a day past the month's end rolls into the
                                // next month; month 2 with day 30 lands in March.
                                birthdayDate.setDate(day);
                                // The rebuilt date is formatted in the same pattern the String
                                // branch parses, so the view tag holds one format whichever shape
                                // arrived.
                                SimpleDateFormat sdf = new SimpleDateFormat(
                                        "yyyy-MM-dd'T'HH:mm:ss.SSS Z");
                                //保存id
                                $controller.getView().setTag(
                                        sdf.format(birthdayDate));
                                //写界面
                                getModel().writeValue(
                                        key,
                                        new SimpleDateFormat("MM月d日").format(
                                                birthdayDate));
                            }
                        } catch (Exception e) {
                            // A missing or non-numeric month or day, or an unparsable string, ends
                            // here, and the row keeps the raw text written above.
                            e.printStackTrace();
                        }
                    } else {
                        // A null birthday clears both the shown text and the tag that getValue
                        // would return.
                        getModel().writeValue(key, "");
                        $controller.getView().setTag(null);
                    }
                }


                //注意：时间戳型统一格式 写入界面
                if (tag.getType() == FieldMetadata.Type.Timestamp) {
                    // The value is read as milliseconds since the epoch and shown in the device
                    // time zone. Zero counts as no value and clears the row.
                    long time = Utils.toLong(Utils.getValue(values,
                            key));
                    if (time != 0) {
                        try {
                            Date birthdayDate = new Date();
                            birthdayDate.setTime(time);
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss");
                            getModel().writeValue(key,
                                    sdf.format(birthdayDate));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        getModel().writeValue(key, "");
                        $controller.getView().setTag(null);
                    }
                }

                // Needed because writeValue above bypasses the model's change events.
                $controller.refresh();
            }
        }
    }

    /**
     * Returns null until a tracked edit has happened, and also for a form with no rows. Otherwise
     * it maps every row's attribute name to its value. Enum, ForeignKey and Anniversary rows
     * return their view tag, so an Enum gives its map and an Anniversary its timestamp string.
     * Timestamp rows return the formatted display text, not milliseconds.
     */
    public Map<String, Object> getValue() {
        if (!changed)
            return null;
        Map<String, Object> values = null;
        values = new HashMap<String, Object>();
        for (FormSectionController controller : this.getSections()) {

            for (FormElementController $controller : controller.getElements()) {
                Attribute tag = (Attribute) $controller.getTag();
                String key = tag.getName();
                if (tag.getType() == FieldMetadata.Type.Enum
                        || tag.getType() == FieldMetadata.Type.ForeignKey
                        || tag.getType() == FieldMetadata.Type.Anniversary)
                    values.put(key, $controller.getView().getTag());
                else
                    values.put(key, (String) getModel().getValue(key));

            }
        }
        return values.size() == 0 ? null : values;
    }

    /**
     * Matches attribute names ignoring case and sets the hint on every matching text row; other
     * controller types are skipped.
     */
    public void setCaption(String attrName, String caption) {
        for (FormSectionController controller : this.getSections()) {

            for (FormElementController $controller : controller.getElements()) {
                if (((Attribute) $controller.getTag()).getName()
                        .equalsIgnoreCase(attrName)) {
                    if ($controller instanceof EditTextController)
                        ((EditTextController) $controller).getFieldView().setHint(
                                caption);
                }
            }
        }
    }

    /**
     * Hides each row whose model value is null or empty; the values must be Strings. The row's
     * section header stays visible.
     */
    public void setNoValueHide() {
        for (FormSectionController controller : this.getSections()) {

            for (FormElementController $controller : controller.getElements()) {
                String attrName = ((Attribute) $controller.getTag()).getName();

                if (TextUtils.isEmpty((String) getModel().getValue(attrName)))
                    $controller.getView().setVisibility(GONE);

            }
        }
    }

    /**
     * Hides every row whose attribute name matches, ignoring case. GONE also frees the row's space
     * in the layout.
     */
    public void hideElement(String theAttrName) {
        for (FormSectionController controller : this.getSections()) {

            for (FormElementController $controller : controller.getElements()) {
                if (((Attribute) $controller.getTag()).getName()
                        .equalsIgnoreCase(theAttrName)) {
                    $controller.getView().setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Returns "" for a null map, a missing key or a null value, because the resulting exception is
     * swallowed. Otherwise it returns the value's toString.
     */
    private String getStringValue(Map<String, Object> values, String key) {
        String result = values == null ? "" : "";
        try {
            result = values.get(key).toString();
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * The first section gets null as its third argument and each later one a single space. Names
     * are not checked, so a repeated name adds a second section that getSection never returns.
     */
    public void createSection(String sectionName) {
        this.addSection(new FormSectionController(this.getContext(),
                sectionName, this.getSections().size() == 0 ? null : " "));
    }

    public void addAttribute(String sectionName, Attribute theAttribute) {

        // A field for an unknown section name creates that section on the spot, using the same
        // first-or-later rule as createSection.
        FormSectionController $controller = getSection(sectionName);
        if ($controller == null) {
            $controller = new FormSectionController(this.getContext(),
                    sectionName,
                    this.getSections().size() == 0 ? null : " ");
            this.addSection($controller);
        }

        // Let this section handle turning off edit for us.
        boolean lock = !(mode != MODE.VIEW && theAttribute
                .isEditable());

        // lock is true in VIEW mode or when the attribute is not editable. An editable attribute
        // in EDIT mode, or with no mode set, stays unlocked.
        EditTextController formElement;
        // Default and most often case.
        if ((theAttribute.getType() == FieldMetadata.Type.Enum)
                || (theAttribute.getType() == FieldMetadata.Type.ForeignKey)) {
            // Enum and ForeignKey fields act as pickers. Their text box takes no typing, and taps
            // or focus are forwarded to dispatchAttributeClick.
            boolean isEnum = (theAttribute.getType() == FieldMetadata.Type.Enum);
            boolean isOwner = theAttribute.getName().equalsIgnoreCase(
                    "owner");
            boolean isCreateBy = theAttribute.getName().equalsIgnoreCase(
                    "createdBy");
            if (lock && (isEnum || isOwner)) {
                formElement = new EditTextController(getContext(),
                        theAttribute.getName(), theAttribute.getTitle());
            } else {
                formElement = new EditTextController(getContext(),
                        theAttribute.getName(), theAttribute.getTitle());
            }
            final EditText $edit = formElement.getFieldView().getEditText();
            // The indicator is hidden for a locked Enum or any "owner" field. The two checks below
            // also hide it for "owner" and "createdBy" whatever the lock, while a locked
            // ForeignKey with any other name keeps it.
            formElement.getIndicatorView().setVisibility(
                    (lock && (isEnum || isOwner)) ? View.GONE
                            : View.VISIBLE);

            if (isOwner) {
                formElement.getIndicatorView().setVisibility(View.GONE);
            }
            if (isCreateBy) {
                formElement.getIndicatorView().setVisibility(View.GONE);
            }

            // TYPE_NULL and non-focusable keep the soft keyboard from opening on the text box. The
            // row's root view stays focusable so it can take focus and show the focus border.
            $edit.setInputType(InputType.TYPE_NULL);
            $edit.setFocusable(false);

            formElement.getView().setFocusable(true);
            formElement.getView().setFocusableInTouchMode(true);

            $edit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clearing focus and hiding the keyboard first leaves no other row still
                    // editing while the picker opens.
                    View focus = findFocus();
                    if (focus != null) {
                        focus.clearFocus();
                    }

                    InputMethodManager imm = (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // The row's root view is taken to sit exactly three parents above the text
                    // box. findElementByView compares by identity, so any other nesting yields
                    // null and the tap is ignored.
                    @SuppressWarnings("rawtypes")
                    FormElementController $controller = findElementByView((View) v
                            .getParent().getParent().getParent());
                    if ($controller != null) {
                        // Moving focus to the row gives it the focus border through the row
                        // listener set below.
                        $controller.getView().requestFocus();
                        dispatchAttributeClick(
                                (EditTextController) $controller,
                                (Attribute) $controller
                                        .getTag());
                    }
                }
            });
            $edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Dispatches in the same way when the text box reports focus, so focus that
                    // arrives without a click also opens the picker.
                    if (hasFocus) {
                        @SuppressWarnings("rawtypes")
                        FormElementController $controller = findElementByView((View) v
                                .getParent().getParent().getParent());
                        if ($controller != null) {
                            dispatchAttributeClick(
                                    (EditTextController) $controller,
                                    (Attribute) $controller
                                            .getTag());
                        }
                    }
                }
            });
            formElement.getView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Switches the border between the focused and normal style as the row gains or
                    // loses focus.
                    EditTextController elementController = (EditTextController) findElementByView(v);
                    if (elementController != null) {
                        elementController.applyFocusStyle(hasFocus);
                    }
                }
            });
            // Taps on the row outside the text box dispatch in the same way.
            setEditClick(formElement.getView());

        } else if (theAttribute.getType() == FieldMetadata.Type.Anniversary) {
            // Anniversary fields get a birthday picker with a text box that takes no typing. The
            // lock is also stored in the controller's selected flag.
            final BirthdayPickerController birthdayController = new BirthdayPickerController(
                    getContext(), theAttribute.getName(),
                    theAttribute.getTitle(), null);
            birthdayController.getIndicatorView().setVisibility(
                    lock ? View.GONE : View.VISIBLE);
            birthdayController.getView().setFocusable(true);
            birthdayController.setSelected(lock);
            EditText detail = birthdayController.getFieldView().getEditText();
            detail.setInputType(InputType.TYPE_NULL);
            detail.setFocusable(false);
            formElement = birthdayController;
        } else if (theAttribute.getType() == FieldMetadata.Type.Date) {
            // Date fields are set up in the same way with a date picker.
            final DatePickerController dateController = new DatePickerController(
                    getContext(), theAttribute.getName(),
                    theAttribute.getTitle(), null);
            dateController.getIndicatorView().setVisibility(
                    lock ? View.GONE : View.VISIBLE);
            dateController.getView().setFocusable(true);
            dateController.setSelected(lock);
            EditText detail = dateController.getFieldView().getEditText();
            detail.setInputType(InputType.TYPE_NULL);
            detail.setFocusable(false);
            formElement = dateController;
        } else {
            formElement = new EditTextController(this.getContext(), theAttribute.getName(),
                    theAttribute.getTitle());
            // A maxLength of 0 or less falls back to a limit of 100 characters.
            if (theAttribute.getMaxLength() > 0) {
                formElement.getFieldView().getEditText()
                        .setFilters(
                                new InputFilter[]{new InputFilter.LengthFilter(
                                        theAttribute.getMaxLength())});
            } else {
                formElement.getFieldView().getEditText()
                        .setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
            }

            // Keyboard types are chosen only for editable fields; locked ones get input type 0
            // further down. Phone numbers keep a plain text keyboard, limited to one line.
            if (!lock) {
                if (theAttribute.getType() == FieldMetadata.Type.Integer) {
                    formElement.getFieldView().setInputType(
                            InputType.TYPE_CLASS_NUMBER
                                    | InputType.TYPE_NUMBER_FLAG_SIGNED);

                } else if (theAttribute.getType() == FieldMetadata.Type.Decimal) {
                    formElement.getFieldView().setInputType(
                            InputType.TYPE_CLASS_NUMBER
                                    | InputType.TYPE_NUMBER_FLAG_SIGNED
                                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                } else if ((theAttribute.getType() == FieldMetadata.Type.Phone)
                        || (theAttribute.getType() == FieldMetadata.Type.MobilePhone)) {
                    formElement.getFieldView().setInputType(InputType.TYPE_CLASS_TEXT);
                    formElement.getFieldView().setSingleLine(true);
                } else if (theAttribute.getType() == FieldMetadata.Type.URI) {
                    formElement.getFieldView().setInputType(
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                } else if (theAttribute.getType() == FieldMetadata.Type.Email) {
                    formElement.getFieldView().setInputType(
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                }
            }

            final EditTextController editTextController = formElement;

            formElement.getFieldView().getEditText().addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable theEditable) {
                    // Typing writes straight to the model with writeValue, so no change event
                    // fires and modelListener does not refresh the field being typed in. The
                    // changed flag is set here instead.
                    if (trackChanges) {
                        changed = true;
                    }
                    getModel().writeValue(editTextController.getKey(), theEditable.toString());
                }
            });

            formElement.getFieldView().setShowClearButton(true);
        }

        if (formElement != null) {

            // setValue, getValue, setCaption and the click handlers all read this Attribute tag
            // back, so every row needs it.
            formElement.setTag(theAttribute);

            formElement.getFieldView().setHintTextColor(Color.rgb(150, 150, 150));
            formElement.getFieldView().setTitleColor(Color.rgb(150, 150, 150));
            formElement.getFieldView().setTextColor(ThemeManager.getInstance().getColor("public_textview_highlight_textcolor"));

            // Locked rows can't take focus and accept no input.
            if (lock) {
                formElement.getView().setFocusable(false);
                formElement.getFieldView().getEditText().setInputType(0);
                formElement.getFieldView().getEditText().setFocusable(false);
            }

            // Required marks appear only in EDIT mode; in VIEW mode or with no mode set they are
            // hidden.
            if ((theAttribute.required) && (mode == MODE.EDIT))
                formElement.showRequiredMark();
            else
                formElement.hideRequiredMark();

            formElement.getFieldView().setTitle(theAttribute.getTitle());

            // Locked values and the "remark" field wrap over several lines.
            if (lock
                    || theAttribute.getName().equalsIgnoreCase("remark")) {
                formElement.setMultiLine(true);
            }

            // Locked phone, URI and email values move to the TextView with clickable links. Other
            // locked types stay in the disabled text box.
            if (lock) {
                boolean canShowInTextMode = true;

                if ((theAttribute.getType() == FieldMetadata.Type.MobilePhone)
                        || (theAttribute.getType() == FieldMetadata.Type.Phone)) {
                    formElement.getFieldView().getTextView().setAutoLinkMask(Linkify.PHONE_NUMBERS);
                } else if (theAttribute.getType() == FieldMetadata.Type.URI) {
                    formElement.getFieldView().getTextView().setAutoLinkMask(Linkify.WEB_URLS);
                } else if (theAttribute.getType() == FieldMetadata.Type.Email) {
                    formElement.getFieldView().getTextView().setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
                } else {
                    canShowInTextMode = false;
                }

                if (canShowInTextMode) {
                    formElement.setTextMode(true);
                    formElement.getFieldView().getEditText().setVisibility(View.GONE);
                    formElement.getFieldView().getTextView().setVisibility(View.VISIBLE);
                    formElement.getView().setFocusable(false);
                    formElement.getFieldView().getTextView().setLinkTextColor(this.getContext().getResources().getColor(R.color.fletTextColor));
                    formElement.getFieldView().getEditText().setInputType(0);
                    formElement.getFieldView().getEditText().setFocusable(false);

                }
            }
            // Only registers the controller; its view joins the layout on the next setupView.
            $controller.addElement(formElement);
        }
    }

    /**
     * Matches a row's root view by identity and returns null for any other view, section headers
     * included.
     */
    private FormElementController findElementByView(View theSource) {
        for (FormSectionController controller : this.getSections()) {
            for (FormElementController $controller : controller.getElements()) {
                if ($controller.getView() == theSource)
                    return $controller;
            }
        }
        return null;
    }

    /**
     * Makes the whole row clickable and routes taps to the picker dispatch. The cast assumes the
     * row is an EditTextController, as addAttribute creates.
     */
    private void setEditClick(final View targetView) {
        targetView.setClickable(true);
        targetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextController elementController = (EditTextController) findElementByView(targetView);
                if (elementController != null) {

                    dispatchAttributeClick(elementController, (Attribute) elementController
                            .getTag());
                }
            }
        });
    }

    /**
     * Enum taps go to enumListener. ForeignKey taps go to relationShipListener, or to
     * clickListener only when no relationship listener is set. Other types, and types whose
     * listener is missing, do nothing.
     */
    private void dispatchAttributeClick(final EditTextController theController, final Attribute theAttribute) {
        if (theAttribute.getType() == FieldMetadata.Type.Enum) {
            if (this.enumListener != null) {
                this.enumListener.onEnumListener(theAttribute);
            }
        } else if (theAttribute.getType() == FieldMetadata.Type.ForeignKey) {
            if (relationShipListener != null) {
                relationShipListener.onRelationShipListener(theAttribute);
            } else if (clickListener != null) {
                clickListener.onClick(theAttribute);
            }
        }
    }

    /**
     * Receives ForeignKey taps when no RelationShipListener is set.
     */
    public static interface ClickListener {
        void onClick(Attribute theAttribute);
    }

    public static interface RouteClickListener {

    }

    public static interface RelationShipListener {
        void onRelationShipListener(Attribute theAttribute);
    }

    public static interface EnumListener {
        void onEnumListener(Attribute theAttribute);
    }

    public enum FieldTypeEnum {
        TEXT("Text"),
        DECIMAL("Decimal"),
        INTEGER("Integer"),
        BOOLEAN("Boolean"),
        DATE("Date"),
        TIMESTAMP("Timestamp"),
        UUID("UUID"),
        FOREIGN_KEY("ForeignKey"),
        ACCESSOR("Accessor"),
        PRIMARY_KEY("PrimaryKey"),
        QQ_ID("QQId"),
        FACEBOOK_ID("FaceBookId"),
        TWITTER_ID("TwitterId"),
        WECHAT_ID("WeChatId"),
        YAMMER_ID("YammerId"),
        GOOGLEPLUS_ID("GooglePlusId"),
        LINKEDIN_ID("LinkedInId"),
        WEIBO_ID("WeiBoId"),
        GEOPOINT("GeoPoint"),
        PHONE("Phone"),
        MOBILE_PHONE("MobilePhone"),
        EMAIL("Email"),
        URI("URI"),
        IMAGE("Image"),
        ANNIVERSARY("Anniversary"),
        CSP_ENUM("Enum"),
        RTF_TEXT("RtfText"),
        PERCENTAGE("Percentage");

        public String fieldTypeName;

        private FieldTypeEnum(String theTypeName) {
            this.fieldTypeName = theTypeName;
        }

        /**
         * Matches the constant name, not fieldTypeName, ignoring case. "foreign_key" gives
         * FOREIGN_KEY, while "ForeignKey" throws IllegalArgumentException, as null does.
         */
        public static FieldTypeEnum fromValue(String theValue) {
            for (FieldTypeEnum $type : FieldTypeEnum.values()) {
                if ($type.name().equalsIgnoreCase(theValue)) {
                    return $type;
                }
            }
            throw new IllegalArgumentException(theValue);
        }
    }

    /**
     * Describes one form field: name is its model key, and type selects the controller
     * addAttribute builds. Setters return this for chaining; required has no setter and is
     * assigned directly.
     */
    public static class Attribute {
        public String name = "";
        public String description = "";
        public String alias = "";
        /**
         * 0 makes addAttribute apply its 100-character default.
         */
        public int maxLength = 0;
        public int sortOrder = 0;
        public boolean editable = true;
        public boolean required;
        public String title = "";
        public String hint = "";
        public FieldMetadata.Type type = FieldMetadata.Type.Text;

        public boolean flagged = false;

        public String getName() {
            return name;
        }

        public String getHint() {
            return hint;
        }

        public void setFlagged(boolean flagged) {
            this.flagged = flagged;
        }

        public Attribute setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public Attribute setName(String name) {
            this.name = name;
            return this;
        }

        public int getMaxLength() {
            return maxLength;
        }

        public Attribute setMaxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        public boolean isEditable() {
            return editable;
        }

        public String getTitle() {
            return title;
        }

        public Attribute setTitle(String title) {
            this.title = title;
            return this;
        }

        public FieldMetadata.Type getType() {
            return type;
        }

        public Attribute setType(FieldMetadata.Type type) {
            this.type = type;
            return this;
        }
    }

    /**
     * EDIT shows required marks; VIEW locks every field whatever its editable flag.
     */
    public enum MODE {EDIT, VIEW}
}
