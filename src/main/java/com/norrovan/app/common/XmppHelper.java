/*
 * Logs the app's messaging account in and out through the CSP platform's command interface, and
 * keeps the login state held by XmppService in step. getInstance hands out one shared instance and
 * stores the context, platform and service that login and logout use, so it must be called before
 * either. login checks the state first. Only when the account is neither logged in nor waiting
 * does it build an XML registration document from the stored account, device and package details,
 * mark the state as waiting and run command 101. logout runs command 102 only from the logged-in
 * or kicked state.
 */
package com.norrovan.app.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Xml;

import com.norrovan.app.Application;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.AppURLMapper;
import com.norrovan.csp.customer.utils.DeviceInfo;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class XmppHelper {
    
    static final String TAG = "XmppHelper";
    
    /**
     * Context for package and device lookups, the service whose login state gates both operations,
     * and the platform that runs the commands; every getInstance call overwrites all three.
     */
    Context     context;
    XmppService service;
    CspPlatform cspPlatform;
    
    static class SingletonHolder {
        static XmppHelper instance = new XmppHelper();
    }
    
    private XmppHelper() {
    }
    
    /**
     * Every call replaces the three fields on the one shared instance, so anyone holding the
     * returned reference uses the context, platform and service passed last.
     */
    public static XmppHelper getInstance(Context context, CspPlatform cspPlatform, XmppService service) {
        SingletonHolder.instance.context = context;
        SingletonHolder.instance.service = service;
        SingletonHolder.instance.cspPlatform = cspPlatform;
        return SingletonHolder.instance;
    }

    // 登录通讯
    public int login(Integer logintype) {
        // Stays 0 when the state is LOGIN_OK or LOGIN_WAITING, so those calls report success
        // without contacting the platform.
        int result = 0;
        XmppService.STATE loginState = service.getLoginState();
        if (loginState == XmppService.STATE.LOGIN_OK) {
            Log.d(TAG, "xmpp login --> xmpp login state ok, don't need to login again");
        } else if (loginState == XmppService.STATE.LOGIN_WAITING) {
            Log.d(TAG, "xmpp login --> xmpp login state WAITING, waiting count is" + XmppService.getWaitingCount());
            // Counts calls that arrive while waiting. With the count at 5, this call makes it 6,
            // which exceeds 5, so it resets to 0. The state itself stays as waiting.
            XmppService.setWaitingCountValue(XmppService.getWaitingCount() + 1);
            if (XmppService.getWaitingCount() > 5) {
                // 超过5次，重置为0
                XmppService.setWaitingCountValue(0);
            }
        } else {
            try {
                // 调用cspPlatform提供的ExecuteCommand接口进行csp登陆，并返回登陆结果。
                // cmd: 101-登陆, 102-注销
                String im_ip = AppURLMapper.getImHost();
                Log.d(TAG, "im ip >> " + im_ip);
                PackageInfo info = null;
                try {
                    // Needed for versionName below; if the lookup fails, the method returns -1
                    // before the state is touched, so it is set to neither waiting nor failed.
                    info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return -1;
                }

                //登录参数
                StringWriter writer = new StringWriter();
                XmlSerializer serializer = Xml.newSerializer();

                // The serializer writes into the StringWriter, whose contents become the command
                // argument once endDocument has closed and flushed the elements.
                serializer.setOutput(writer);
                serializer.startDocument("utf-8", true);
                serializer.startTag(null, "reg");
                //通讯账号
                serializer.startTag(null, "bid");
                serializer.text(Application.getAccountPreferences().getAccount());
                serializer.endTag(null, "bid");

                //通讯密码
                serializer.startTag(null, "pwd");
                serializer.text(Application.getAccountPreferences().getPassword());
                serializer.endTag(null, "pwd");

                // 域名
                serializer.startTag(null, "domain");
                serializer.text("im.vendor.example");
                serializer.endTag(null, "domain");

                // im 服务器地址
                serializer.startTag(null, "host");
                serializer.text(im_ip);
                serializer.endTag(null, "host");

                // im 服务器端口
                serializer.startTag(null, "port");
                serializer.text("5222");
                serializer.endTag(null, "port");

                // 设备id
                serializer.startTag(null, "devid");
                serializer.text(DeviceInfo.getDeviceUniqueId(context));
                serializer.endTag(null, "devid");

                // 登录类型
                serializer.startTag(null, "logintype");
                // A null logintype throws here, and the catch below then sets LOGIN_FAILED and
                // returns -1.
                serializer.text(logintype.toString());
                serializer.endTag(null, "logintype");

                // 资源
                serializer.startTag(null, "resource");
                serializer.text("APH1233");
                serializer.endTag(null, "resource");

                // 群组域名
                serializer.startTag(null, "groupdomain");
                serializer.text("group.im.vendor.example");
                serializer.endTag(null, "groupdomain");

                // 版本号
                serializer.startTag(null, "version");
                serializer.text(info.versionName);
                serializer.endTag(null, "version");

                // 应用ID
                serializer.startTag(null, "appid");
                serializer.text("YOUR_APP_ID");
                serializer.endTag(null, "appid");

                serializer.endTag(null, "reg");
                serializer.endDocument();

                String strXml = writer.toString();
                // Set before the command runs, so any login call that reads the state from here on
                // takes the waiting branch. A returned code does not change the state again; only
                // an exception sets LOGIN_FAILED.
                service.setLoginState(XmppService.STATE.LOGIN_WAITING);
                // 通过CSP平台执行登录
                CspPlatform.ExecuteResult rtn = cspPlatform.ExecuteCommand("{05F0ECD5-CAD9-43BC-A80E-71697487EA98}", 101, strXml);
                Log.d(TAG, "" + rtn.getRtnCode());
                result = rtn.getRtnCode();
            } catch (Exception e) {
                service.setLoginState(XmppService.STATE.LOGIN_FAILED);
                e.printStackTrace();
                result = -1;
            }
        }
        return result;
    }

    // 注销通讯
    public int logout() {
        // -1 is returned when no logout command runs or when the command throws.
        int result = -1;
        if (service.getLoginState() == XmppService.STATE.LOGIN_OK || service.getLoginState() == XmppService.STATE.KICKED) {
            try {
                // 调用cspPlatform提供的ExecuteCommand接口进行csp注销，并返回注销结果。
                // cmd: 101-登陆, 102-注销
                service.setLoginState(XmppService.STATE.LOGOUT);
                // 通过CSP平台执行登出
                CspPlatform.ExecuteResult rtn = cspPlatform.ExecuteCommand("{05F0ECD5-CAD9-43BC-A80E-71697487EA98}", 102, "");
                Log.d(TAG, "logout-->" + rtn.getRtnCode());
                result = rtn.getRtnCode();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // From any other state, including waiting or failed, the state is reset to NOT_INIT
            // without contacting the platform, and -1 is returned.
            service.setLoginState(XmppService.STATE.NOT_INIT);
        }
        return result;
    }
}
