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
        // These URL keys are compared by value; any other URL goes to the base mapper.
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
        // Debug builds use plain HTTP, and all other builds use HTTPS.
        return Constants.debugMode ? "http://cia.apps.example" :
                "https://cia.apps.example";
    }

    public static String getImHost() {
        return "Im01.apps.example";
    }

    /**
     * This host comes from the account preferences, so it may differ from one account to another.
     */
    public static String getCustomerHost() {
        return Application.getAccountPreferences().getCustomerHost();
    }

    public static String getIBaseUrl() {
        return Constants.debugMode ? "http://i.portal.example/vendor/customer" : "https://i.portal.example/vendor/customer";
    }
}
