/*
 * Configures an authorized sync call with request method code 1. It sends the client's sync
 * version and its known user hierarchy. The reply gives a newer version, a hierarchy-changed flag
 * with the updated list, and one String field for each entity group.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.JSONRoutine;
import com.norrovan.csp.customer.data.UserLevel;

import java.util.List;

public class SyncPullCSVRequest extends
        JSONRoutine<SyncPullCSVRequest.Request, SyncPullCSVRequest.Response> implements RequiredAuthorization {

    @Override
    protected Class<SyncPullCSVRequest.Request> getRequestClassType() {
        return SyncPullCSVRequest.Request.class;
    }

    @Override
    protected Class<SyncPullCSVRequest.Response> getResponseClassType() {
        return SyncPullCSVRequest.Response.class;
    }

    public SyncPullCSVRequest(String url) {
        super();
        setRequestMethod(1);
        setUrlPattern(url);
    }

    public static class Request {

        /**
         * Holds the version the client last synced to, sent with the hierarchy list it currently
         * holds.
         */
        public long syncVersion;
        public List<UserLevel> hierarchyUsers;
    }

    /**
     * The capitalized field names bind as written under default Jackson naming, so renaming one
     * changes the key it reads. Each entity field stays a raw String for the caller to parse.
     */
    public static class Response {
        public long syncVersion;
        public boolean hierarchyChange;
        public List<UserLevel> hierarchyUsers;
        public String Customer;
        public String Comment;
        public String Contact;
        public String User;
        public String Attachment;
        public String Checkin;
        public String WorkRecord;
        public String TodoWork;
        public String deleteEntity;
    }
}
