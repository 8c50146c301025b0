package com.norrovan.csp.customer.entity;

import com.norrovan.app.Application;

/**
 * Represents events broadcast by classes other than UI components, used to display messages or to
 * inform other components to do something.<br>
 * Instances are posted to the EventBus via its <code>post</code> method.
 */
public class Event {

	/**
	 * Category and source default to empty strings rather than null, and timestamp defaults to -1
	 * meaning unset.
	 */
	private String category = "";
    private String source = "";
    private long timestamp = -1;
    private String accountId;
    private String name;

    /**
     * Type is zero unless set; its meaning is left to the poster and the receivers.
     */
    private int type;
    private Object payload;

    /**
     * The account id is captured from the current account preferences when the event is built, not
     * when it is posted.
     */
    public Event() {
        setAccountId(Application.getAccountPreferences().getAccountId());
    }

    /**
     * Runs the no-argument constructor first so the account id is also set on named events.
     */
    public Event(String name) {
    	this();
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type){
        this.type = type;
    }

    public int getType(){
        return this.type;
    }

    /**
     * Sets event category.
     * 
     * @param category
     *            event category
     * @see #getCategory()
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Gets event category.
     * 
     * @return event category
     * @see #setCategory(String)
     */
    public String getCategory() {
        return category;
    }

    /**
     * Gets event source.
     * 
     * @return event source
     */
    public String getSource() {
        return source;
    }

    /**
     * Gets timestamp.
     * If timestamp is not set, -1 will be returned.
     * 
     * @return timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Sets timestamp
     * 
     * @param timestamp
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Gets account id this event is associated with.
     * 
     * @return the account id this event is associated with
     */
    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String id) {
        accountId = id;
    }

    /**
     * Sets object related with this event.
     * 
     * @param payload Object related with this event.
     */
    public void setPayload(Object payload) {
        this.payload = payload;
    }

    /**
     * Gets object related with this event.
     * 
     * @return Object related with this event.
     */
    public Object getPayload() {
        return payload;
    }
}
