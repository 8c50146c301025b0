/*
 * Jackson-bound form of a layout field's extend options, holding only noBlank.
 */
package com.norrovan.app.services.metadata;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LayoutExtend implements Serializable {
    private static final long serialVersionUID = 1L;
    @JsonProperty("noBlank")
    public boolean noBlank;
}
