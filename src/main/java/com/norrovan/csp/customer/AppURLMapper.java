/*
 * Maps the login, token refresh, logout and metadata keys to full endpoints and leaves every other
 * key to URLMapper. Fixed hosts switch between plain HTTP and HTTPS on Constants.debugMode, and
 * the csp.server system property can replace them. The metadata endpoint uses the customer host
 * from account preferences instead, so csp.server does not redirect it.
 */
package com.norrovan.csp.customer;

import com.norrovan.app.Application;
import com.norrovan.app.services.LoginService;
import com.norrovan.app.services.TokenRefresh;
import com.norrovan.app.services.URLMapper;
import com.norrovan.app.services.metadata.MetaDataService;
import com.norrovan.csp.customer.utils.Constants;

public class AppURLMapper extends URLMapper {
    @Override
    public String resolve(String url) {
        // Checked in order; the first key that matches decides the endpoint.
        if (url.equals(LoginService.loginUrl)) {
            return getIBaseUrl() + "/mobile/login";
        }
        if (url.equals(TokenRefresh.tokenUrl)) {
            return getCiaBaseUrl() + "/oauth/token";
        }
        if (url.equals(LoginService.logoutUrl)) {
            return getCiaBaseUrl() + "/internal_api/logout";
        }
        if (url.equals(MetaDataService.METADATA_URL)) {
            return getCustomerHost() + "/vendor/customer/business/v2/rest/dynattr/metadata";
        }
        return super.resolve(url);
    }

    public static String getCiaBaseUrl() {
        return serverOr(Constants.debugMode ? "http://cia.apps.example" :
                "https://cia.apps.example");
    }

    /**
     * The setting "csp.server" (a system property, e.g. "http://127.0.0.1:8080") points every fixed host at a
     * stand-in server; unset, the given host is kept.
     */
    public static String serverOr(String host) {
        // When set, the property replaces the whole host, scheme included; the debug/release
        // choice made by the caller is then ignored.
        return System.getProperty("csp.server", host);
    }

    public static String getImHost() {
        return serverOr("Im01.apps.example").replaceFirst("^https?://", "");
    }

    /**
     * Base of the portal calls (/mobile/register, /mobile/checkCode) and of the questionnaire call.
     */
    public static String getBaseUrl() {
        return getIBaseUrl();
    }

    public static String getCustomerHost() {
        return Application.getAccountPreferences().getCustomerHost();
    }

    public static String getIBaseUrl() {
        // "/vendor/customer" is appended after any override, so an override server must serve that
        // path too.
        return serverOr(Constants.debugMode ? "http://i.portal.example" : "https://i.portal.example") + "/vendor/customer";
    }
}
