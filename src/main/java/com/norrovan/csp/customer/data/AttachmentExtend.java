/*
 * Jackson-readable serializable holder for a playtime value, which defaults to 0; unknown JSON
 * properties are ignored.
 */
package com.norrovan.csp.customer.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AttachmentExtend implements Serializable {
    private static final long serialVersionUID = 1L;
    public long playtime = 0L;
}
