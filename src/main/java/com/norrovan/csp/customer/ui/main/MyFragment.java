/*
 * Shows the account page of the main screen: user name, login label, company name, avatar, partner
 * name and a badge counting unsynced drafts, plus entries that open other screens. onCreateView
 * inflates the layout and binds views, and onViewCreated then creates the view models, the loading
 * dialog and the share listener and registers with EventBus. onDestroyView undoes the registration
 * and the binding. setData re-reads AccountPreferences on each resume and whenever the fragment is
 * shown again, and it starts a background draft count whose result arrives in onDraftsResult. Slow
 * requests show the shared dialog; the UISignal handlers or EventBus callbacks dismiss it and, on
 * success, open the next screen.
 */
package com.norrovan.csp.customer.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.app.common.XmppService;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.app.services.OrgData;
import com.norrovan.app.services.ShareData;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.UserLevel;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.logical.ContactHeadOperation;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.model.BindFacilitatorViewModel;
import com.norrovan.csp.customer.model.OrgOperationViewModel;
import com.norrovan.csp.customer.model.PrivilegeViewModel;
import com.norrovan.csp.customer.request.SocialShareInfoRequest;
import com.norrovan.csp.customer.ui.AboutActivity;
import com.norrovan.csp.customer.ui.HelpAndFeedbackActivity;
import com.norrovan.csp.customer.ui.MyInfoActivity;
import com.norrovan.csp.customer.ui.PartnersQRCodeShareActivity;
import com.norrovan.csp.customer.ui.PartnersShareInfoActivity;
import com.norrovan.csp.customer.ui.ShareWebViewActivity;
import com.norrovan.csp.customer.ui.myworking.MyWorkingActivity;
import com.norrovan.csp.customer.ui.other.DraftActivity;
import com.norrovan.csp.customer.ui.other.OrgListActivity;
import com.norrovan.csp.customer.ui.sync.SyncMyContactMenuActivity;
import com.norrovan.csp.customer.utils.Constants;
import com.norrovan.csp.customer.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class MyFragment extends Fragment implements OnDraftsResultListener {

    public MyFragment signalTarget() {
        return this;
    }

    /**
     * Created in onViewCreated; its FINISHED signal opens CompanyManager and its FAILED signal
     * shows its error message.
     */
    private PrivilegeViewModel privilegeViewModel;
    /**
     * Fields without an access modifier are filled by MyFragment$$ViewInjector and set to null in
     * onDestroyView, so they are usable only between onCreateView and onDestroyView.
     */
    TextView myNameTextView;
    TextView mAccount;
    TextView orgNameTextView;
    ImageView myHeadImageView;
    View shareView;
    View partnerView;
    ImageView mCommonLeftBtn;
    TextView mCommonRightBtn;
    TextView mCommonEditTitle;
    View companyConfigLayout;
    TextView imState;
    TextView partnersServiceProviderName;
    RelativeLayout navigationSyncContactLayout;
    TextView draftsCountTextView;
    /**
     * One loading dialog shared by the privilege, organization and sync flows; each flow shows it
     * before waiting, and the matching signal or event dismisses it.
     */
    private Dialog dialog;

    private OrgOperationViewModel orgOperationViewModel;
    private BindFacilitatorViewModel bindModel;
    /**
     * First non-empty head URL that setData sees; later calls compare the current URL against it.
     */
    private String oldUrl;
    private ContactHeadOperation contactHeadOperation;

    /**
     * Latest draft count task, kept so that the next refresh can cancel it while it is still
     * running.
     */
    private GetDraftsCountTask getDraftsCountTask;

    View bindingMobileView;
    TextView navigationMployeeWorkTxt;
    RelativeLayout navigationEmployeeWork;

    /**
     * ButterKnife.inject must run before any bound field is read; onViewCreated runs after this
     * returns and relies on those fields.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_layout, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    /**
     * A fragment shown again through show() gets no onResume, so the account fields are refreshed
     * here when it becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setData();
        }
    }

    /**
     * The view models and contactHeadOperation are created before initView and setData, because
     * setData calls contactHeadOperation and the click and signal handlers use the dialog and view
     * models.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        privilegeViewModel = new PrivilegeViewModel(getActivity());
        // Both models report to this fragment, and the signal handlers below tell them apart by
        // signal.getSource().
        privilegeViewModel.addObserver(this);
        dialog = Utils.createLoadingDialog(getActivity(), true);
        contactHeadOperation = new ContactHeadOperation(getActivity());
        orgOperationViewModel = new OrgOperationViewModel(getActivity());
        orgOperationViewModel.addObserver(this);
        bindModel = new BindFacilitatorViewModel(getActivity());
        // Registers for onEventMainThread callbacks; onDestroyView unregisters them.
        EventBus.getDefault().register(this);
        // initView also calls setData when the preferences service exists, and onResume calls it
        // once more, so the page is filled several times during startup.
        initView();
        setData();
        // Both callbacks are empty; registering this listener on mController is all the fragment
        // does with share results.
        mSnsPostListener = new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform,
                                   int stCode, SocializeEntity entity) {
            }
        };
        mController.registerListener(mSnsPostListener);
        // Turns the share library's logging on or off according to Constants.debugMode.
        Log.LOG = Constants.debugMode;
    }

    /**
     * Dismisses the dialog for every source, then branches on the model that finished. For the
     * organization model, the company list opens only when it has at least one entry; a null or
     * empty list just closes the dialog.
     */
    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void doSignalFinished(UISignal signal) {
        dialog.dismiss();
        //获取企业列表
        if (signal.getSource() instanceof OrgOperationViewModel) {
            OrgData orgData = orgOperationViewModel.getOrgData();
            if (orgData != null && orgData.orgList != null && orgData.orgList.size() > 0) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("orgList", orgData.orgList);
                Intent intent = new Intent(getActivity(), OrgListActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
        // The company config screen is opened only from here, after the privilege request sent
        // from onViewClick has finished.
        if (signal.getSource() instanceof PrivilegeViewModel) {
            dialog.dismiss();
            startActivity(new Intent(getActivity(), CompanyManager.class));
        }
    }

    /**
     * Only a privilege failure shows a message; a failed organization fetch only closes the
     * dialog.
     */
    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void doSignalFailed(UISignal signal) {
        dialog.dismiss();
        if (signal.getSource() instanceof PrivilegeViewModel) {
            Utils.showToast(getActivity(), privilegeViewModel.getErrorMessage());
        }
    }

    /**
     * Single click entry for every view wired by the injector, chosen by view id; an id not listed
     * falls to default and does nothing.
     */
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.common_edit_left_btn:
                getActivity().finish();
                break;
            case R.id.navigation_my_layout:
                gotoInfoView();
                break;
            case R.id.navigation_my_companys:
                getOrgList();
                break;
            case R.id.navigation_companys_config:
                // The dialog is shown before the request so it covers the wait; doSignalFinished
                // or doSignalFailed dismisses it.
                dialog.show();
                privilegeViewModel.getLoginPrivilege();
                break;
            case R.id.navigation_employee_work:
                // Logs an analytics event before opening the work screen.
                MobclickAgent.onEvent(getActivity(), "click-my-staff-work");
                startActivity(new Intent(getActivity(), MyWorkingActivity.class));
                break;
            case R.id.navigation_draft_box_layout:
                startActivity(new Intent(getActivity(), DraftActivity.class));
                break;
            case R.id.navigation_my_help: {
                Intent intent = new Intent();
                intent.setClass(getActivity(), HelpAndFeedbackActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.go_share:
                shareNew();
                break;
            case R.id.navigation_my_partners:
                partnerService();
                break;
            case R.id.navigation_about_layout:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * The account named demo, compared ignoring case, gets no profile screen and the click does
     * nothing; getAccount() must return non-null, since equalsIgnoreCase is called on it.
     */
    private void gotoInfoView() {
        if (!Application.getAccountPreferences().getAccount().equalsIgnoreCase("demo")) {
            startActivity(new Intent(getActivity(), MyInfoActivity.class));
        }
    }

    /**
     * Offline, only a toast appears and the dialog is never shown, so there is nothing to dismiss.
     * Online, the stored token goes with the fetch and doSignalFinished handles the reply.
     */
    private void getOrgList() {
        if (Utils.isNetworkAvailable((Context) getActivity())) {
            dialog.show();
            orgOperationViewModel.fetchOrgList(Application.getAccountPreferences().getToken());
        } else {
            Utils.showToast(getActivity(), getString(R.string.no_net_error));
        }
    }

    /**
     * Shows the company config entry only to managers. initView calls it once, so a later change
     * of the manager flag shows only after another call.
     */
    public void reloadManager() {
        if (Application.getAccountPreferences().isManager()) {
            companyConfigLayout.setVisibility(View.VISIBLE);
        } else {
            companyConfigLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the invite code screen when partner id, name and code are all non-empty, otherwise the
     * partner details screen; with no preferences service nothing opens.
     */
    private void partnerService() {
        bindModel.removeObserver(getActivity());
        AccountPreferences accountPreferences = Application.getService(AccountPreferences.class);
        if (accountPreferences != null) {
            String partnerId = accountPreferences.getPartnerId();
            String partnerName = accountPreferences.getPartnerName();
            String partnerCode = accountPreferences.getPartnerCode();
            if (!TextUtils.isEmpty(partnerId) && !TextUtils.isEmpty(partnerName) && !TextUtils.isEmpty(partnerCode)) {
                //已被绑定  直接跳转到邀请码页
                startActivity(new Intent(getActivity(), PartnersQRCodeShareActivity.class));
            } else {
                //跳转到详情页
                startActivity(new Intent(getActivity(), PartnersShareInfoActivity.class));
            }
        }
    }

    /**
     * The flags bring an already running ShareWebViewActivity to the front instead of stacking a
     * new one, and skip the transition animation; offline, a toast is shown instead.
     */
    private void shareNew() {
        if (Utils.isNetworkAvailable((Context) getActivity())) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ShareWebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);

        } else {
            Utils.showToast(getActivity(), "网络异常，请检查网络连接");
        }
    }

    /**
     * Hands the result of a sign-in flow to the handler that the share controller registered for
     * that request code; a request code with no handler is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
                requestCode
        );
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    }

    /**
     * Refreshes the account data, then decides whether the bind-mobile prompt is shown. Only qq
     * and weixin logins can see it, and it hides once the mobile is marked bound and a number is
     * stored. Example: a weixin login with isMobileBound() true but an empty mobile still shows
     * the prompt; every other login type, or a missing service, hides it.
     */
    @Override
    public void onResume() {
        super.onResume();
        setData();
        AccountPreferences accountPreferences = Application.getService(AccountPreferences.class);
        if (accountPreferences != null) {
            String loginType = accountPreferences.getLoginType();
            if (loginType != null && (loginType.equals("qq") || loginType.equals("weixin"))) {
                boolean isBind = accountPreferences.isMobileBound();
                String phone = accountPreferences.getMobile();
                boolean isShow = true;
                if (isBind && !TextUtils.isEmpty(phone)) {
                    isShow = false;
                }
                if (isShow) {
                    bindingMobileView.setVisibility(View.VISIBLE);
                } else {
                    bindingMobileView.setVisibility(View.GONE);
                }
            } else {
                bindingMobileView.setVisibility(View.GONE);
            }
        } else {
            bindingMobileView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the parts of the page that do not change later: the title, the hidden header buttons,
     * the IM state and the sync-contacts click. When the preferences service is missing,
     * everything after the IM state is skipped, including the sync listener.
     */
    private void initView() {
        mCommonEditTitle.setText("我的");
        mCommonRightBtn.setVisibility(View.INVISIBLE);
        mCommonLeftBtn.setVisibility(View.INVISIBLE);
        // Reads XmppService.mloginState once at view creation; nothing in this class refreshes
        // imState later.
        imState.setText("im state " + XmppService.mloginState);
        AccountPreferences preferences = Application.getService(AccountPreferences.class);
        if (preferences != null) {
            String partnerName = preferences.getPartnerName();
            if (!TextUtils.isEmpty(partnerName)) {
                partnersServiceProviderName.setText(partnerName);
            } else {
                partnersServiceProviderName.setText("");
            }
            navigationSyncContactLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SyncMyContactMenuActivity.class);
                    startActivity(intent);
                }
            });
            String loginType = preferences.getLoginType();
            // Social logins hide the share and partner entries. equals is called on the literal,
            // so a null login type counts as a regular account and shows them.
            if ("qq".equals(loginType) || "weixin".equals(loginType)) {
                shareView.setVisibility(View.GONE);
                partnerView.setVisibility(View.GONE);
            } else {
                shareView.setVisibility(View.VISIBLE);
                partnerView.setVisibility(View.VISIBLE);
            }
            reloadManager();
            setData();
        }
    }

    /**
     * Reads every value from AccountPreferences again on each call, so changes saved on other
     * screens appear when the page returns; with no preferences service nothing is updated.
     */
    private void setData() {
        AccountPreferences accountPreferences = Application.getService(AccountPreferences.class);
        if (accountPreferences != null) {
            myNameTextView.setText(accountPreferences.getUserName());
            String loginType = accountPreferences.getLoginType();
            String account = accountPreferences.getAccount();
            // A null, empty or "norrovan_csp" login type counts as a regular account. An empty
            // account name shows the sample-account label instead. Any other login type leaves the
            // account text unchanged.
            if (loginType == null || loginType.length() == 0 || loginType.equals("norrovan_csp")) {
                if (account != null && account.length() > 0)
                    mAccount.setText(getResources().getString(R.string.login_id) + account);
                else
                    mAccount.setText(getResources().getString(R.string.login_id) + "来自 示例 账号");
            } else if (loginType.equals("qq")) {
                mAccount.setText(getResources().getString(R.string.login_id) + "来自QQ");
            } else if (loginType.equals("weixin")) {
                mAccount.setText(getResources().getString(R.string.login_id) + "来自微信");
            }
            // A null or empty company name is replaced by a placeholder label.
            String orgName = accountPreferences.getOrgName();
            if (TextUtils.isEmpty(orgName)) {
                orgName = "【未命名企业】";
            }
            orgNameTextView.setText(orgName);

            // oldUrl keeps the first non-empty head URL. The second displayHead call runs only
            // when the current URL differs from it, ignoring case; for example, oldUrl "a" and url
            // "b" display the head twice.
            String url = accountPreferences.getHeadUrl();
            if (TextUtils.isEmpty(oldUrl) && !TextUtils.isEmpty(url)) {
                oldUrl = url;
            }
            contactHeadOperation.displayHead(myHeadImageView, url);
            if (!TextUtils.isEmpty(oldUrl) && !oldUrl.equalsIgnoreCase(url)) {
                contactHeadOperation.displayHead(myHeadImageView, url);
            }
            String partnerName = accountPreferences.getPartnerName();
            if (!TextUtils.isEmpty(partnerName)) {
                partnersServiceProviderName.setText(partnerName);
            } else {
                partnersServiceProviderName.setText("");
            }
            // Each refresh starts a new background draft count and cancels the one before it.
            doGetDraftsCountTask();

            // The label starts as the employee-work string and switches to the my-work string for
            // any level other than 1 or 2; a missing level keeps the first. Example: level 3 shows
            // my-work, level 2 shows employee-work.
            UserLevel userLevel = Utils.getUserLevelManager().getUserLevel(accountPreferences.getUserId());
            navigationMployeeWorkTxt.setText(getString(R.string.employee_work));

            if (userLevel != null) {
                if (userLevel.userLevel != 1 && userLevel.userLevel != 2) {
                    navigationMployeeWorkTxt.setText(getString(R.string.my_work));
                }
            }
        }
    }

    /**
     * Set in onViewCreated and registered on mController there.
     */
    private SocializeListeners.SnsPostListener mSnsPostListener;

    /**
     * Created when the fragment is constructed, before any view exists; the handlers, content and
     * platform list set in shareToSocialApp all go to this one instance.
     */
    private final UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share");

    /**
     * Requests the per-platform share info for the current user and passes a non-empty result to
     * shareToSocialApp. It returns without a request when user id or token is empty. In the
     * callback, a missing response or a false result does nothing, and a failed message shows a
     * toast.
     */
    private void shareCustomer(Context ctx) {
        AccountPreferences pref = Application.getAccountPreferences();
        final String userId = pref.getUserId();
        final String token = pref.getToken();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token))
            return;
        final SocialShareInfoRequest shareInfoRequest = new SocialShareInfoRequest();
        shareInfoRequest.getReq().userid = userId;
        shareInfoRequest.getReq().token = token;
        shareInfoRequest.getReq().platform = "android";
        shareInfoRequest.getReq().version = Utils.getVersionName((Context) getActivity());
        shareInfoRequest.setWhenUpdate(new MessageListener() {
            @Override
            public void process(Message msg) {
                if (msg.isSucceed()) {
                    SocialShareInfoRequest.Response resp = (SocialShareInfoRequest.Response) shareInfoRequest.getResp();
                    if (resp == null || !resp.result) return;
                    HashMap<String, ShareData> shareData = resp.shareInfo;
                    if (shareData != null && shareData.size() > 0) {
                        shareToSocialApp(getActivity(), shareData);
                    }
                } else if (msg.isFailed()) {
                    Toast.makeText(getActivity(), "获取分享信息失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        shareInfoRequest.send();
    }

    /**
     * Configures up to four platform entries from shareData, with keys weixin, wxcircle, qq and
     * qzone. Each is set up only when its entry is enabled and has a non-empty id and key; a
     * missing text, title or URL falls back to built-in text. Afterwards it fixes the platform
     * list, adds SMS and email, sets the plain share text and opens the share panel.
     */
    private void shareToSocialApp(final Context mContext, HashMap<String, ShareData> shareData) {
        // Turns off the share library's own toast messages.
        mController.getConfig().closeToast();


        final String shareTextDefault = "Duang~，我正在用一个客户管理App，超级实用和简单，听说有几万销售都在使用，好东西要分享，到这里去下载吧";
        final String shareUrlDefault = "http://i.app.example/customer";

        // Options shared by all four image loads: the default share image stands in while loading
        // and on failure, and results are cached in memory and on disk, decoded with a
        // power-of-two subsample.
        final DisplayImageOptions options =
                new DisplayImageOptions.Builder()
                        .showImageOnFail(getResources().getDrawable(R.drawable.default_share_image))
                        .showImageOnLoading(getResources().getDrawable(R.drawable.default_share_image))
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .build();

        final ImageLoader imageLoader = ImageLoader.getInstance();

        // Used whenever a platform has no image URL, or its image load fails or is cancelled.
        final UMImage defaultShareImage = new UMImage(mContext, R.drawable.default_share_image);

        // If shareData has no weixin entry, getShareData returns the default entry, so that
        // entry's id, key and enable flag decide this platform.
        ShareData wx_shareData = getShareData(shareData, "weixin");
        String wx_text = null, wx_title = null, wx_url = null, wx_image = null, wx_key = null, wx_id = null;
        boolean wx_enable = false;
        if (wx_shareData != null) {
            wx_text = wx_shareData.content;
            wx_image = wx_shareData.image;
            wx_title = wx_shareData.title;
            wx_url = wx_shareData.url;
            wx_enable = wx_shareData.enable;
            wx_id = wx_shareData.id;
            wx_key = wx_shareData.key;
        }
        if (!TextUtils.isEmpty(wx_id) && !TextUtils.isEmpty(wx_key) && wx_enable) {
            // 添加微信平台
            UMWXHandler wxHandler = new UMWXHandler(mContext, wx_id, wx_key);
            wxHandler.addToSocialSDK();

            final WeiXinShareContent weixinContent = new WeiXinShareContent();
            weixinContent.setShareContent((wx_text != null && wx_text.length() > 0) ? wx_text : "Duang~，我正在用一个客户管理App，超级实用和简单，听说有几万销售都在使用，好东西要分享，到这里去下载吧");
            weixinContent.setTitle((wx_title != null && wx_title.length() > 0) ? wx_title : "提升业绩，我推荐客户管家");
            weixinContent.setTargetUrl((wx_url != null && wx_url.length() > 0) ? wx_url : "http://i.app.example/customer");
            if (wx_image != null && wx_image.length() > 0) {
                // The load is asynchronous; the image is attached to weixinContent in the
                // callback, independently of the steps that follow.
                imageLoader.loadImage(wx_image, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        weixinContent.setShareImage(defaultShareImage);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        UMImage urlImage = new UMImage(mContext, bitmap);
                        weixinContent.setShareImage(urlImage);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        weixinContent.setShareImage(defaultShareImage);
                    }
                });
            } else {
                weixinContent.setShareImage(defaultShareImage);
            }
            mController.setShareMedia(weixinContent);
        }


        ShareData wxct_shareData = getShareData(shareData, "wxcircle");
        String wxct_text = null, wxct_title = null, wxct_url = null, wxct_image = null, wxct_key = null, wxct_id = null;
        boolean wxct_enable = false;
        if (wxct_shareData != null) {
            wxct_text = wxct_shareData.content;
            wxct_title = wxct_shareData.title;
            wxct_url = wxct_shareData.url;
            wxct_image = wxct_shareData.image;
            wxct_id = wxct_shareData.id;
            wxct_key = wxct_shareData.key;
            wxct_enable = wxct_shareData.enable;
        }
        if (!TextUtils.isEmpty(wxct_id) && !TextUtils.isEmpty(wxct_key) && wxct_enable) {
            final UMWXHandler wxCircleHandler = new UMWXHandler(mContext, wxct_id, wxct_key);
            // setToCircle makes this handler serve the circle platform rather than one-to-one
            // chat.
            wxCircleHandler.setToCircle(true);
            wxCircleHandler.addToSocialSDK();

            final CircleShareContent circleMedia = new CircleShareContent();
            if (wxct_text == null || wxct_text.length() == 0) {
                wxct_text = "Duang~，我正在用一个客户管理App，超级实用和简单，听说有几万销售都在使用，好东西要分享，到这里去下载吧";
            }
            circleMedia.setShareContent(wxct_text);
            // 朋友圈的标题使用分享文字
            circleMedia.setTitle(wxct_text);
            if (wxct_image != null && wxct_image.length() > 0) {
                imageLoader.loadImage(wxct_image, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        circleMedia.setShareImage(defaultShareImage);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        UMImage urlImage = new UMImage(mContext, bitmap);
                        circleMedia.setShareImage(urlImage);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        circleMedia.setShareImage(defaultShareImage);
                    }
                });
            } else {
                circleMedia.setShareImage(defaultShareImage);
            }
            // Unlike the other platforms, the target URL is set after the image branch; an empty
            // URL again falls back to the built-in link.
            circleMedia.setTargetUrl((wxct_url != null && wxct_url.length() > 0) ? wxct_url : "http://i.app.example/customer");
            mController.setShareMedia(circleMedia);
        }

        ShareData qq_ShareData = getShareData(shareData, "qq");
        String qq_text = null, qq_title = null, qq_url = null, qq_image = null, qq_key = null, qq_id = null;
        boolean qq_enable = false;
        if (qq_ShareData != null) {
            qq_text = qq_ShareData.content;
            qq_image = qq_ShareData.image;
            qq_title = qq_ShareData.title;
            qq_url = qq_ShareData.url;
            qq_enable = qq_ShareData.enable;
            qq_id = qq_ShareData.id;
            qq_key = qq_ShareData.key;
        }
        if (qq_enable && !TextUtils.isEmpty(qq_id) && !TextUtils.isEmpty(qq_key)) {
            // Created with getActivity() rather than the passed context, like the qzone handler
            // below.
            UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(), qq_id, qq_key);
            qqSsoHandler.addToSocialSDK();

            //qq
            final QQShareContent qqShareContent = new QQShareContent();
            qqShareContent.setShareContent((qq_text != null && qq_text.length() > 0) ? qq_text : "Duang~，我正在用一个客户管理App，超级实用和简单，听说有几万销售都在使用，好东西要分享，到这里去下载吧");
            qqShareContent.setTitle((qq_title != null && qq_title.length() > 0) ? qq_title : "提升业绩，我推荐客户管家");
            if (qq_image != null && qq_image.length() > 0) {
                imageLoader.loadImage(qq_image, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        qqShareContent.setShareImage(defaultShareImage);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        UMImage urlImage = new UMImage(mContext, bitmap);
                        qqShareContent.setShareImage(urlImage);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        qqShareContent.setShareImage(defaultShareImage);
                    }
                });
            } else {
                qqShareContent.setShareImage(defaultShareImage);
            }
            qqShareContent.setTargetUrl((qq_url != null && qq_url.length() > 0) ? qq_url : "http://i.app.example/customer");
            mController.setShareMedia(qqShareContent);
        }

        ShareData qzone_ShareData = getShareData(shareData, "qzone");
        String qzone_text = null, qzone_title = null, qzone_url = null, qzone_image = null, qzone_key = null, qzone_id = null;
        boolean qzone_enable = false;
        if (qzone_ShareData != null) {
            qzone_text = qzone_ShareData.content;
            qzone_title = qzone_ShareData.title;
            qzone_image = qzone_ShareData.image;
            qzone_url = qzone_ShareData.url;
            qzone_id = qzone_ShareData.id;
            qzone_key = qzone_ShareData.key;
            qzone_enable = qzone_ShareData.enable;

        }
        if (qzone_enable && !TextUtils.isEmpty(qzone_id) && !TextUtils.isEmpty(qzone_key)) {
            // 添加QQ空间平台
            QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(getActivity(), qzone_id, qzone_key);
            qZoneSsoHandler.addToSocialSDK();

            //qzone
            final QZoneShareContent qzone = new QZoneShareContent();
            //设置分享文字
            qzone.setShareContent((qzone_text != null && qzone_text.length() > 0) ? qzone_text : "Duang~，我正在用一个客户管理App，超级实用和简单，听说有几万销售都在使用，好东西要分享，到这里去下载吧");
            //设置点击分享内容的跳转链接
            qzone.setTargetUrl((qzone_url != null && qzone_url.length() > 0) ? qzone_url : "http://i.app.example/customer");
            qzone.setTitle((qzone_title != null && qzone_title.length() > 0) ? qzone_title : "提升业绩，我推荐客户管家");
            if (qzone_image != null && qzone_image.length() > 0) {
                imageLoader.loadImage(qzone_image, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        qzone.setShareImage(defaultShareImage);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        UMImage urlImage = new UMImage(mContext, bitmap);
                        qzone.setShareImage(urlImage);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        qzone.setShareImage(defaultShareImage);
                    }
                });
            } else {
                qzone.setShareImage(defaultShareImage);
            }

            mController.setShareMedia(qzone);
        }


        // The two weixin platforms are listed only when both entries are enabled; otherwise the
        // list has qq, qzone, SMS and email, even if one weixin entry was set up above. qq and
        // qzone appear in both lists whether or not their handlers were added.
        if (wx_enable && wxct_enable) {
            mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL);
        } else {
            mController.getConfig().setPlatforms(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL);
        }

        //短信、邮件添加平台
        SmsHandler smsHandler = new SmsHandler();
        smsHandler.addToSocialSDK();
        EmailHandler emailHandler = new EmailHandler();
        emailHandler.addToSocialSDK();

        // getShareData with key default returns the default entry itself, or null when shareData
        // has none.
        ShareData default_ShareData = getShareData(shareData, "default");
        String default_text = null, default_url = null, default_image = null;
        if (default_ShareData != null) {
            default_text = default_ShareData.content;
            default_url = default_ShareData.url;
            default_image = default_ShareData.image;
        }
        // A missing or empty default text or URL falls back to the built-in values; the two are
        // joined with no separator into one string.
        String shareText = default_text != null && default_text.length() > 0 ? default_text : shareTextDefault;
        String shareUrl = default_url != null && default_url.length() > 0 ? default_url : shareUrlDefault;
        mController.getConfig().setMailSubject("提升业绩，我推荐客户管家");
        mController.setShareContent(shareText + shareUrl);
        // Opens the share panel over the hosting activity with the platforms configured above.
        mController.openShare(getActivity(), false);

    }

    /**
     * Returns the entry for key, or the default entry when the key is absent or maps to null. It
     * returns null when the map is null or empty or the key is empty. Example: a map holding only
     * default and qq gives the default entry for weixin.
     */
    private ShareData getShareData(HashMap<String, ShareData> datas, String key) {
        ShareData shareData = null;
        if (datas == null || datas.size() <= 0 || TextUtils.isEmpty(key))
            return shareData;
        if (datas.containsKey(key)) {
            shareData = datas.get(key);
        }
        if (shareData == null) {
            shareData = datas.get("default");
        }
        return shareData;
    }

    /**
     * Unregisters from EventBus before the views are released, so no event reaches the page
     * afterwards. ButterKnife.reset then nulls the bound fields, which is why onDraftsResult
     * checks its view for null.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * Cancels any earlier count that is still running and starts a new task with this fragment as
     * the listener; the empty array fills the varargs parameter of execute.
     */
    private void doGetDraftsCountTask() {
        if (getDraftsCountTask != null) {
            getDraftsCountTask.cancel(true);
        }
        getDraftsCountTask = new GetDraftsCountTask(this);
        getDraftsCountTask.execute(new OnDraftsResultListener[0]);
    }

    @Override
    public void onDraftsResult(GetDraftsCountTask.Result result) {
        if (draftsCountTextView != null) {
            if (result != null) {
                long count = result.getNotSyncContactCount() + result.getSyncFailureContactCount() +
                        result.getNotSyncCustomerCount() + result.getSyncFailureCustomerCount() +
                        result.getNotSyncWorkRecordCount() + result.getSyncFailureWorkRecordCount() +
                        result.getNotSyncTodoCount() + result.getSyncFailureTodoCount() +
                        result.getNotSyncCheckinsCount() + result.getSyncFailureCheckinsCount();
                if (count > 0) {
                    if (count <= 99) {
                        draftsCountTextView.setText(String.valueOf(count));
                    } else {
                        draftsCountTextView.setText("99+");
                    }
                    draftsCountTextView.setVisibility(View.VISIBLE);
                } else {
                    draftsCountTextView.setText("");
                    draftsCountTextView.setVisibility(View.GONE);
                }
            } else {
                draftsCountTextView.setText("");
                draftsCountTextView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * EventBus calls this on the main thread. Names are matched ignoring case: a sync start shows
     * the loading dialog, a completed sync save closes it, and any other name is ignored.
     */
    public void onEventMainThread(Event event) {
        if (event == null)
            return;
        String name = event.getName();
        if (name != null) {
            if (name.equalsIgnoreCase("Event.syncStart")) {
                // dialog is created in onViewCreated before the EventBus registration, so it
                // exists whenever this handler can run.
                dialog.show();
            } else if (name.equalsIgnoreCase("Event.syncSaveComplete")) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Any saved-data change refreshes the drafts badge by restarting the count.
     */
    public void onEventMainThread(BaseSaveModel.DataChangedEvent event) {
        doGetDraftsCountTask();
    }

}
