/*
 * Declares an authorized string-based request with method code 0 for invite records. The path is
 * fixed from AppURLMapper.getCustomerHost(), and results are paged by pageno and pagesize.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.StringRoutine;
import com.norrovan.csp.customer.AppURLMapper;

import java.util.ArrayList;
import java.util.List;

public class InvitedListRequest extends
        StringRoutine<InvitedListRequest.Request, InvitedListRequest.Response>
        implements RequiredAuthorization {

    public InvitedListRequest() {
        String path = AppURLMapper.getCustomerHost() + "/norrovan/customer/business/v2/rest/invite/records";
        setRequestMethod(0);
        setUrlPattern(path);
    }

    @Override
    protected Class<Request> getRequestClassType() {
        return Request.class;
    }

    @Override
    protected Class<Response> getResponseClassType() {
        return Response.class;
    }

    public static class Request {
        public int pageno;
        /**
         * pagesize defaults to 10 and pageno to 0, so an untouched Request asks for page 0 with
         * ten records.
         */
        public int pagesize = 10;
    }

    public static class Response {
        public int pageno;
        public int pages;
        public List<InvitedItem> items = new ArrayList<InvitedItem>();
    }

    /**
     * Most string fields default to empty or "0" instead of null, so a reply that omits them still
     * leaves usable values. inviteName and email still default to null.
     */
    public static class InvitedItem {
        public String auditType = "";
        public String inviteName;
        public String mobile = "";
        public String name = "";
        public String email;
        public String ouReqStatus = "0";
        public String overdue = "0";
        public boolean firstLoginStatus;

    }
}
