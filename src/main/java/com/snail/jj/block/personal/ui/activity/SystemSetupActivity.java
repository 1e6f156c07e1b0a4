/*
 * Builds the system settings screen: init looks up every settings row and routes all their taps to
 * the one onClick, which hands most actions to a SystemSetupPresenter. Row visibility and labels
 * come from stored state: the cached enterprise count, saved preferences and whether the account
 * passes the isServeChatByJid check. Some of these values are read again later: onResume rereads
 * the privacy flag, an Otto subscriber rewrites the security mobile, and updateVersion toggles the
 * update tip. A few taps act without the presenter: the crash-log toggle, the address-list update
 * and two dialogs.
 */
package com.snail.jj.block.personal.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.block.personal.presenter.SystemSetupPresenter;
import com.snail.jj.block.personal.ui.help.ThemeManager;
import com.snail.jj.db.cache.EntCache;
import com.snail.jj.db.utils.OrgUpdateManager;
import com.snail.jj.event.SecurityMobileEvent;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.xmpp.XmppTools;
import com.squareup.otto.Subscribe;

public class SystemSetupActivity extends BaseFragmentActivity implements View.OnClickListener, ISystemSetupView {

    /**
     * Toggle whose selected state always mirrors the stored key_record_crashlog preference.
     */
    private ImageView mImageView_record_crashlog;
    private SystemSetupPresenter mPresenter;
    /**
     * Update badge, changed only by updateVersion.
     */
    private TextView mTextView_update_tip;
    private LinearLayout system_set_privacy;
    private LinearLayout system_set_theme;
    private LinearLayout system_invitation_code;
    private TextView tv_privacy;
    /**
     * Divider shown and hidden together with the theme row.
     */
    private View view_theme;
    private LinearLayout system_set_safe_mobile;
    /**
     * Holds the security mobile, or the not_set text when none is stored; onSecurityMobileEvent
     * also rewrites it.
     */
    private TextView tv_safe_mobile;

    public SystemSetupActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_setup);
        init();
        // Must run after init, which assigns system_set_privacy, system_set_theme and view_theme;
        // before that they are null.
        visiblePrivacy();
    }

    /**
     * Row visibility follows the cached enterprise count: with 0, privacy and theme are both
     * hidden; with 1, privacy shows but theme stays hidden; with 2 or more, both show along with
     * the theme divider. It runs only from onCreate, so a later change in the enterprise list
     * shows up only when the activity is created again.
     */
    private void visiblePrivacy() {
        int size = EntCache.getInstance().getEntsList().size();
        if (size == 0) {
            system_set_privacy.setVisibility(View.GONE);
        } else {
            system_set_privacy.setVisibility(View.VISIBLE);
        }
        if (size > 1) {
            system_set_theme.setVisibility(View.VISIBLE);
            view_theme.setVisibility(View.VISIBLE);
        } else {
            system_set_theme.setVisibility(View.GONE);//主题入口屏蔽
            view_theme.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, not only at creation, so returning from another screen shows the
        // current stored value; true shows the public_privacy text and false clears the label.
        boolean privacy = SpUserUtils.getInstance().getPrivacy();
        tv_privacy.setText(privacy ? getResources().getString(R.string.public_privacy) : "");

    }

    private void init() {
        initActionbar();

        // The activity is passed twice because it is both the hosting activity and the
        // ISystemSetupView it implements.
        mPresenter = new SystemSetupPresenter(this, this);

        LinearLayout newSetup = (LinearLayout) findViewById(R.id.system_new_tip);
        LinearLayout update = (LinearLayout) findViewById(R.id.system_update);
        LinearLayout about = (LinearLayout) findViewById(R.id.system_about);
        LinearLayout clearCache = (LinearLayout) findViewById(R.id.system_clear_cache);
        LinearLayout popManager = (LinearLayout) findViewById(R.id.system_pop_manager);
        LinearLayout checkCrash = (LinearLayout) findViewById(R.id.system_check_crashlog);
        LinearLayout setNum = (LinearLayout) findViewById(R.id.system_set_number);
        LinearLayout setPass = (LinearLayout) findViewById(R.id.system_set_password);
        final LinearLayout move = (LinearLayout) findViewById(R.id.system_move);
        LinearLayout help_improve = (LinearLayout) findViewById(R.id.system_help_improve);
        LinearLayout mLinearLayout_organizationaddressbook = (LinearLayout) findViewById(R.id.system_update_address_list);
        system_set_safe_mobile = (LinearLayout) findViewById(R.id.system_set_safe_mobile);
        system_set_privacy = (LinearLayout) findViewById(R.id.system_set_privacy);
        system_set_theme = (LinearLayout) findViewById(R.id.system_set_theme);
        system_invitation_code = (LinearLayout) findViewById(R.id.system_invitation_code);
        view_theme = findViewById(R.id.view_theme);
        tv_privacy = (TextView) findViewById(R.id.tv_privacy);
        tv_safe_mobile = (TextView) findViewById(R.id.tv_safe_mobile);

        mImageView_record_crashlog = (ImageView) findViewById(R.id.is_record_crashlog);
        TextView quit = (TextView) findViewById(R.id.system_quit);
        mTextView_update_tip = (TextView) findViewById(R.id.system_update_tip);

        system_set_safe_mobile.setOnClickListener(this);
        newSetup.setOnClickListener(this);
        update.setOnClickListener(this);
        about.setOnClickListener(this);
        clearCache.setOnClickListener(this);
        popManager.setOnClickListener(this);
        checkCrash.setOnClickListener(this);
        move.setOnClickListener(this);
        help_improve.setOnClickListener(this);
        mImageView_record_crashlog.setOnClickListener(this);
        setNum.setOnClickListener(this);
        setPass.setOnClickListener(this);
        mLinearLayout_organizationaddressbook.setOnClickListener(this);
        system_set_privacy.setOnClickListener(this);
        system_set_theme.setOnClickListener(this);
        system_invitation_code.setOnClickListener(this);
        findViewById(R.id.system_language).setOnClickListener(this);
        findViewById(R.id.system_font_size).setOnClickListener(this);

        // With no stored value the default is true, so crash logging starts selected; the cast
        // assumes the stored value is a Boolean.
        boolean is_record = (boolean) SpUserUtils.getInstance().get("key_record_crashlog", true);
        mImageView_record_crashlog.setSelected(is_record);

        quit.setOnClickListener(this);
        // Accounts for which isServeChatByJid is true get no security-mobile row; onClick repeats
        // this check for the password row.
        boolean account = XmppTools.getInstance().isServeChatByJid(AccountUtils.getAccountName());
        if (account){
            system_set_safe_mobile.setVisibility(View.GONE);
        }else{
            system_set_safe_mobile.setVisibility(View.VISIBLE);
            String securityMobile = AccountUtils.getSecurityMobile();
            // TextUtils.isEmpty covers both null and an empty string, so neither leaves the label
            // blank.
            tv_safe_mobile.setText(TextUtils.isEmpty(securityMobile) ? getString(R.string.not_set) : securityMobile);
        }
    }

    private void initActionbar() {
        initActionbarView();

        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarBackText("");
        setActionbarMenuText("");
        setActionbarTitle(getString(R.string.system_setup));
    }

    @Override
    public void onClick(View v) {
        // One dispatcher for every view registered in init; each case ends in break, so a tap runs
        // one action, and unlisted ids do nothing.
        switch (v.getId()) {
            case R.id.system_set_number:
                // When isSnailComp() is true, a dialog with num_change_hint opens instead of the
                // phone number screen.
                if (ThemeManager.getInstance().isSnailComp() == true) {
                    DialogManager.getInstance().createNumChangeDialog(this, R.string.num_change_hint);
                } else {
                    mPresenter.goPhoneNumIntent();
                }
                break;
            case R.id.system_set_password:
                // The account check from init is evaluated again at tap time; matching accounts
                // get a dialog with the forget_pwd_server text instead of the password screen.
                boolean account = XmppTools.getInstance().isServeChatByJid(AccountUtils.getAccountName());
                if (account){
                    DialogManager.getInstance().forgetPwdServer(this,
                            R.string.foget_password_actionbar_title,R.string.forget_pwd_server);
                }else{
                    mPresenter.goPasswordIntent();
                }
                break;
            case R.id.system_set_safe_mobile:
                mPresenter.gotoSetSafeMobile();
                break;
            case R.id.system_new_tip:
                mPresenter.goNewsetupIntent();
                break;
            case R.id.system_update:
                mPresenter.doUpdate();
                break;
            case R.id.system_about:
                mPresenter.goAboutIntent();
                break;
            case R.id.system_clear_cache:
                mPresenter.clearCache();
                break;
            case R.id.system_pop_manager:
                mPresenter.goPopManagerIntent();
                break;
            case R.id.system_check_crashlog:
                mPresenter.goCrashLogIntent();
                break;
            case R.id.is_record_crashlog: {
                // The view flips first and its new state is then written, so view and preference
                // stay equal: a selected toggle becomes unselected and false is stored.
                mImageView_record_crashlog.setSelected(!mImageView_record_crashlog.isSelected());
                SpUserUtils.getInstance().put("key_record_crashlog",
                        mImageView_record_crashlog.isSelected(), false);
            }
            break;
            case R.id.system_move:
                mPresenter.goBackupHintIntent();
                break;
            case R.id.system_quit:
                mPresenter.logout();
                break;
            case R.id.system_help_improve:
                mPresenter.goHelpAndImprove();
                break;
            case R.id.system_update_address_list:
                // The address-list update starts directly on OrgUpdateManager rather than through
                // the presenter.
                OrgUpdateManager.getInstance().startActionUpdateNow();
                break;
            case R.id.system_set_privacy:
                mPresenter.goPrivacyIntent();
                break;
            case R.id.system_set_theme:
                mPresenter.goThemeSetIntent();
                break;
            case R.id.system_invitation_code:
                mPresenter.goInvitationCode();
                break;
            case R.id.system_language://语言设置
                mPresenter.goLanguageIntent();
                break;
            case R.id.system_font_size:
                mPresenter.goFontSizeIntent();
                break;
        }
    }


    @Override
    public void updateVersion(boolean update) {
        if (update) {
            mTextView_update_tip.setVisibility(View.VISIBLE);
        } else {
            mTextView_update_tip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only when OrgUpdateManager allows it; while enableBackPressed()
        // returns false the key press is dropped.
        if (OrgUpdateManager.getInstance().enableBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Subscribe
    public void onSecurityMobileEvent(SecurityMobileEvent event) {
        tv_safe_mobile.setText(event.securityMobile);
    }

}
