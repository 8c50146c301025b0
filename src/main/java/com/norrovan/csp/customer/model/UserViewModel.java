/*
 * Keeps the signed-in user's profile in step with the server, and copies user contact fields from
 * the server into the local database. Results reach the UI as signals tagged "updateUserInfo" or
 * "syncAllUsers". refreshUserInfo sends FINISHED at once, then runs uploadHeadAndUpdate on a
 * background executor. There, if the stored head picture is not an http URL, it is uploaded first,
 * and the thread polls the volatile state field until the callback sets it to 1 or 2. After that
 * it submits the user name, and the head-picture URL when there is one.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;
import android.text.TextUtils;

import com.norrovan.app.Application;
import com.norrovan.core.HTTPRequest;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.OnceViewModel;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.AppURLMapper;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.User;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.AttachmentRequest;
import com.norrovan.csp.customer.request.UserInfoRequest;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserViewModel extends OnceViewModel {

    private String allUsersUrl;

    public String getErrorMsg() {
        return errorMsg;
    }

    private String errorMsg;
    private Context context;

    public UserViewModel(Context context){
        this.context = context;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * Holds either the name and headPicture map from a successful submit or the whole response
     * from a sync, whichever came last.
     */
    private Map<String, Object> userInfoResult;
    private String headPicturePath = "/chanjet/customer/business/v2/rest/user/headPicture";
    private String userInfoPath = "/norrovan/customer/business/v2/rest/user/userinfo";
    private String allUsersPath = "/chanjet/customer/business/v2/rest/sync/load/allUsers";

    /**
     * 0 while the head-picture upload is pending, 1 on success, 2 on failure; it is volatile so
     * the polling loop in uploadHeadAndUpdate sees the callback's write.
     */
    public volatile int state;

    /**
     * Without a network connection this sets state to 2 and returns without sending a signal or
     * setting errorMsg. A succeeded request counts as success only when "result" equals "true"
     * (case-insensitive); the returned URL is then saved to the preferences if it is non-empty.
     */
    private void uploadHeadPicture(final String filePath) {
        state = 0;
        if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            state = 2;
            return;
        }
        String portalHost =  Application.getAccountPreferences().getPortalHost();
        final AttachmentRequest request = new AttachmentRequest(portalHost + headPicturePath);
        request.setRequestMethod(1);
        request.setTimeout(60);
        request.setWhenUpdate(new MessageListener() {
            @Override
            public void process(Message message) {
                if (message.isSucceed()) {
                    Map resp = (Map) request.getResp();
                    String result = Utils.getString(resp, "result");
                    if (result.equalsIgnoreCase("true")) {
                        String headUrl = Utils.getString(resp, "headPicture");
                        if (!TextUtils.isEmpty(headUrl)) {
                            Application.getAccountPreferences().setHeadPicture(headUrl);
                        }
                        state = 1;
                        Log.d("UserViewModel", "jdoe update user headPic success");
                    } else {
                        errorMsg = context.getString(R.string.upload_head_pic_error);
                        state = 2;
                    }
                } else if (message.isFailed()) {
                    int code = request.getErrorCode();
                    errorMsg = NetError.getErrorMessage(code+"", request.getResponseString());
                    state = 2;
                } else if (message.isSending()) {
                    HTTPRequest request = message.getRequest();
                    if (!TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        // The file is added without checking that it exists.
                        request.addFile(file, "file1");
                    }
                }
            }
        });
        request.send();
    }

    public void refreshUserInfo() {
        sendUISignal("signal.ViewModel.FINISHED", "updateUserInfo");
        if (NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            Utils.executor.execute(new Runnable() {
                @Override
                public void run() {
                    uploadHeadAndUpdate();
                }
            });
        }
    }

    /**
     * Must run off the main thread, because it sleeps in 50 ms steps until state leaves 0. The
     * upload runs only for a non-empty picture that does not start with "http", so a picture
     * already stored as a URL is skipped. When no upload runs, state keeps its value from any
     * earlier upload.
     */
    public void uploadHeadAndUpdate() {
        String headPicture =  Application.getAccountPreferences().getHeadPicture();
        String userName =  Application.getAccountPreferences().getUserName();
        if (Utils.isNotEmpty(headPicture) && !headPicture.startsWith("http")) {
            uploadHeadPicture(headPicture);
            // 等待上传完成，上传成功时 state==1，失败时 state==2
            try {
                while (state == 0) {
                    Thread.sleep(50);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (state == 2) {
            // A failed upload sends FAILED but still goes on to submit, so the UI can receive a
            // second signal from submitUserInfo.
            sendUISignal("signal.ViewModel.FAILED", "updateUserInfo");
        }

        // The picture is read again here because a successful upload replaces the local path with
        // the server URL; after a failure it is still a local path, and submitUserInfo leaves it
        // out.
        submitUserInfo(Application.getAccountPreferences().getHeadPicture(),userName);
    }

    public void submitUserInfo(String headUrl, final String userName) {
        if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            setErrorMsg(context.getString(R.string.no_net_error));
            sendUISignal("signal.ViewModel.FAILED", "updateUserInfo");
            return;
        }
        String portalHost = Application.getAccountPreferences().getPortalHost();
        final UserInfoRequest request = new UserInfoRequest(portalHost + userInfoPath);
        Map map = new HashMap<>();
        map.put("name", userName);
        // headPic is sent only when it is an http URL, so a local path is never submitted.
        if (!TextUtils.isEmpty(headUrl) && headUrl.startsWith("http")) {
            map.put("headPic", headUrl);
        }
        request.setReq(map);
        request.setWhenUpdate(new MessageListener() {
            @Override
            public void process(Message message) {
                if (message.isSucceed()) {
                    Map resp = (Map) request.getResp();
                    String code = Utils.getString(resp, "success");
                    // Success requires "success" to equal "true" (case-insensitive); only then is
                    // the name saved, the modified flag cleared and userInfoResult replaced.
                    if (code.equalsIgnoreCase("true")) {
                        Application.getAccountPreferences().setUserName(userName);
                        Map<String, Object> _result = new HashMap<>();
                        _result.put("name", userName);
                        _result.put("headPicture",  Application.getAccountPreferences().getHeadPicture());
                        Application.getAccountPreferences().setUserInfoModified(false);
                        userInfoResult=_result;
                        Log.d("UserViewModel", "jdoe update user info success");
                        sendUISignal("signal.ViewModel.FINISHED", "updateUserInfo");
                    } else {
                        int c = request.getErrorCode();
                        errorMsg = NetError.getErrorMessage(c+"", request.getResponseString());
                        sendUISignal("signal.ViewModel.FAILED", "updateUserInfo");
                    }
                } else if (message.isFailed()) {
                    int code = request.getErrorCode();
                    errorMsg = NetError.getErrorMessage(code+"", request.getResponseString());
                    sendUISignal("signal.ViewModel.FAILED", "updateUserInfo");
                }
            }
        });
        request.send();
    }

    public void loadUsers() {
        syncAllUsers();
    }

    public void syncAllUsers() {
        if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            setErrorMsg(context.getString(R.string.no_net_error));
            sendUISignal("signal.ViewModel.FAILED", "syncAllUsers");
            return;
        }

        // Built from the customer host, unlike the other requests here, which use the portal host.
        allUsersUrl = AppURLMapper.getCustomerHost() + allUsersPath;
        final UserInfoRequest query = new UserInfoRequest(allUsersUrl);
        query.setWhenUpdate(new MessageListener() {
            @Override
            public void process(Message message) {
                if (message.isSucceed()) {
                    // The raw response replaces userInfoResult; a null response sends FAILED
                    // without updating errorMsg.
                    userInfoResult = (Map) query.getResp();
                    if (userInfoResult != null) {
                        List<Map<String, Object>> value = Utils.getList(userInfoResult, "items");
                        if (saveUsers(value)) {
                            // The "user_loaded" flag is set only after every item has been saved
                            // without an exception.
                            Application.getAccountPreferences().putBoolean("user_loaded", true);
                            sendUISignal("signal.ViewModel.FINISHED", "syncAllUsers");
                        } else {
                            sendUISignal("signal.ViewModel.FAILED", "syncAllUsers");
                        }
                    } else {
                        sendUISignal("signal.ViewModel.FAILED", "syncAllUsers");
                    }
                } else if (message.isFailed()) {
                    Log.d("UserViewModel", "syncAllUsers:" + message.getErrorCode());
                    int errorCode = query.getErrorCode();
                    errorMsg = NetError.getErrorMessage(errorCode + "", query.getResponseString());
                    sendUISignal("signal.ViewModel.FAILED", "syncAllUsers");
                }
            }
        });
        query.send();
    }

    /**
     * Updates only users that already exist locally, overwriting just their mobile, email,
     * fullSpell and shortSpell; server users missing from the database are not inserted. Any
     * exception, including a null list, makes it return false, and rows already updated stay
     * updated.
     */
    private boolean saveUsers(List<Map<String, Object>> _users) {
        try {
            Dao<User, Long> userDao = Utils.getDatabaseHelper().getUserDao();
            for (Map<String, Object> user : _users) {
                User _user = Utils.fromMap(user, User.class);
                User dbUser = userDao.queryForId(_user.userId);
                if (dbUser != null) {
                    dbUser.mobile = _user.mobile;
                    dbUser.email = _user.email;
                    dbUser.fullSpell = _user.fullSpell;
                    dbUser.shortSpell = _user.shortSpell;
                    userDao.createOrUpdate(dbUser);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
