/*
 * Jackson-bound record of a token response: access and refresh tokens with their expiry, the
 * user's identity and organisation profile, and success flags. Unknown JSON properties are
 * ignored, annotated fields take their snake_case JSON names and the rest bind by field name.
 * Serializable, so it can be stored whole.
 */
package com.norrovan.app.services;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserData implements Serializable {
    private static final long serialVersionUID = 1L;

    @JsonProperty("access_token")
    public String accessToken;

    @JsonProperty("expires_in")
    public long expiresIn;

    @JsonProperty("refresh_token")
    public String refreshToken;

    public String userId;

    public String username;

    public String name;

    public String orgFullName;

    public String orgType;

    public String orgId;

    public String orgAccount;

    public String orgDomain;

    public String headPicture;

    public String workEmail;

    public String mobile;

    public String mobileBinding;

    @JsonProperty("result")
    public boolean result;

    public String errorCode;

    @JsonProperty("auth_result")
    public boolean authResult;
}
