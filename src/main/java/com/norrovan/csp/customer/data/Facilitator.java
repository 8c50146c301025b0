/*
 * Serializable JSON holder for a facilitator's code, level, organization, name, bind flag and
 * address, all as strings; unknown properties are ignored.
 */
package com.norrovan.csp.customer.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Facilitator implements Serializable {
    private static final long serialVersionUID = 1L;

    public String code;

    public String level;

    public String orgFullName;

    public String facilitatorName;

    public String isBind;

    public String orgId;

    public String address;

}
