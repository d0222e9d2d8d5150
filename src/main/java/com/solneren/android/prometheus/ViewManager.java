/*
 * Picks the first screen, switches tabs in the app's view layer, and gives other code a typed
 * accessor for each view. show() compares the stored last version with the installed version code
 * to choose between the intro page and tab 0. select() lets BaseViewManager handle the index
 * first, then shows the home, account or service-window HTML view. The accessors differ only in
 * whether they call createInstance or createNewInstance on BaseViewManager. Stage reaches the
 * gesture view through squarePsw().
 */
package com.solneren.android.prometheus;

import com.solneren.android.prometheus.core.BaseViewManager;
import com.solneren.android.prometheus.data.SettingData;
import com.solneren.android.prometheus.view.InvitationCode.InvitationCodeView;
import com.solneren.android.prometheus.view.bank.BankCardListView;
import com.solneren.android.prometheus.view.bindBankCard.BindBankCardView;
import com.solneren.android.prometheus.view.bindIdCard.BindIdCardView;
import com.solneren.android.prometheus.view.branch.BranchListView;
import com.solneren.android.prometheus.view.changeLoginPsw.ChangeLoginPswView;
import com.solneren.android.prometheus.view.changeNick.ChangeNickView;
import com.solneren.android.prometheus.view.chat.ChatView;
import com.solneren.android.prometheus.view.error.ErrorView;
import com.solneren.android.prometheus.view.error.InfoNotMatchView;
import com.solneren.android.prometheus.view.forget.ForgetView;
import com.solneren.android.prometheus.view.html.HtmlAccountView;
import com.solneren.android.prometheus.view.html.HtmlHomeView;
import com.solneren.android.prometheus.view.html.HtmlServerWindowView;
import com.solneren.android.prometheus.view.html.HtmlSubPageView;
import com.solneren.android.prometheus.view.introduct.IntroductView;
import com.solneren.android.prometheus.view.login.LoginView;
import com.solneren.android.prometheus.view.mustResetPayPwd.MustResetPayPwdView;
import com.solneren.android.prometheus.view.offline.OfflineApplyView;
import com.solneren.android.prometheus.view.pay.ApplyBuyView;
import com.solneren.android.prometheus.view.phone.PhoneView;
import com.solneren.android.prometheus.view.popup.CalculatePopView;
import com.solneren.android.prometheus.view.popup.CallPhonePopView;
import com.solneren.android.prometheus.view.popup.PayPopView;
import com.solneren.android.prometheus.view.popup.PaySucPopView;
import com.solneren.android.prometheus.view.popup.ResetPwdPopView;
import com.solneren.android.prometheus.view.popup.ReturnTicketPopView;
import com.solneren.android.prometheus.view.qrCode.QrCodeView;
import com.solneren.android.prometheus.view.register.RegisterView;
import com.solneren.android.prometheus.view.returnticketlog.ReturnTicketLogView;
import com.solneren.android.prometheus.view.scan.ScanView;
import com.solneren.android.prometheus.view.setDealPwd.SetDealPwdView;
import com.solneren.android.prometheus.view.share.ShareView;
import com.solneren.android.prometheus.view.squarePsw.SquarePswView;
import com.solneren.android.prometheus.view.timeaxis.TimeAxisView;

public final class ViewManager extends BaseViewManager
{
	// ///////////////////////////////////////////////
	// 显示步骤
	// ///////////////////////////////////////////////
	public void show()
	{
		// Reads the setting record once; a version update below changes it and saves it through
		// the data manager.
		SettingData setting = AppContext.getDataManager().setting();

		// 最初版本
		final int last = setting.getLastVersion();
		// 本版本号
		final int now = AppContext.getVersionCode(AppContext.getContext());

		// Logs, for example, "4 ? 3" for installed version 4 and stored version 3.
		AppLog.i("on", now + " ? " + last);

		// Example: with last 3 and now 4, it stores 4 and shows the intro; on the next launch 4 >
		// 4 is false, so tab 0 opens. A lower installed version also opens tab 0 and leaves the
		// stored value unchanged.
		if (now > last) {
			// 存储最新程序版本
			setting.setLastVersion(now);
			// Saved before the intro is shown, so the intro appears once per version increase even
			// if the app stops while it is open.
			AppContext.getDataManager().save(setting);

			// 显示介绍页面
			this.introduct().show();
		}
		else {
			// 打开首页
			this.select(0);
		}
	}

	// ///////////////////////////////////////////////
	// 页面切换
	// ///////////////////////////////////////////////
	@Override
	public void select(int index)
	{
		// The base class handles the index first; for indices other than 0, 1 and 2, no view is
		// shown here.
		super.select(index);
		switch (index) {
		case 0:
			this.htmlHome().show();
			break;
		// Unlike tabs 0 and 2, the account tab goes through createNewInstance.
		case 1:
			this.accountCenter().show();
			break;
		case 2:
			this.serverWindow().show();
			break;
		}
	}

	// ///////////////////////////////////////////////
	// HTML页面跳转
	// ///////////////////////////////////////////////
	public void showMore()
	{
		// 跳转到更多
		AppContext.getViewManager().newHtmlSubPage().show("more.html", "更多", "{}");
	}

	// ///////////////////////////////////////////////
	// 视图创建(单例)
	// ///////////////////////////////////////////////
	// 理财页面
	private HtmlHomeView htmlHome()
	{
		// Private, like serverWindow and accountCenter, so these three tab views are reached only
		// through select.
		return this.createInstance(HtmlHomeView.class);
	}

	// 服务窗页面
	private HtmlServerWindowView serverWindow()
	{
		return this.createInstance(HtmlServerWindowView.class);
	}

	// ///////////////////////////////////////////////
	// 视图创建(多例)
	// ///////////////////////////////////////////////
	// 我的账单页面
	private HtmlAccountView accountCenter()
	{
		return this.createNewInstance(HtmlAccountView.class);
	}

	// 创建新的HTML子页面
	public HtmlSubPageView newHtmlSubPage()
	{
		// Public so that other code can open further HTML sub pages; showMore uses it with
		// "more.html", the title 更多 and "{}".
		return this.createNewInstance(HtmlSubPageView.class);
	}

	// ///////////////////////////////////////////////
	// 视图创建(单例)
	// ///////////////////////////////////////////////
	// 登录页
	public LoginView login()
	{
		// Returns the login view; Stage's kick handling uses the controller manager's login()
		// instead.
		return this.createInstance(LoginView.class);
	}

	// 手机验证页
	public PhoneView phone()
	{
		return this.createInstance(PhoneView.class);
	}

	// 注册页
	public RegisterView register()
	{
		return this.createInstance(RegisterView.class);
	}

	// 申请贷款页
	public ApplyBuyView applyBuy()
	{
		return this.createInstance(ApplyBuyView.class);
	}

	// 二维码页面
	public QrCodeView qrCode()
	{
		return this.createInstance(QrCodeView.class);
	}

	// 参数计算页
	public CalculatePopView calculate()
	{
		return this.createInstance(CalculatePopView.class);
	}

	// 营业厅列表页
	public BranchListView branch()
	{
		return this.createInstance(BranchListView.class);
	}

	// 忘记密码页面
	public ForgetView forget()
	{
		return this.createInstance(ForgetView.class);
	}

	// 金库聊天页面
	public ChatView chat()
	{
		return this.createInstance(ChatView.class);
	}

	// 更改登录密码页
	public ChangeLoginPswView changeLoginPsw()
	{
		return this.createInstance(ChangeLoginPswView.class);
	}

	// 邀请码页
	public InvitationCodeView invitationCode()
	{
		return this.createInstance(InvitationCodeView.class);
	}

	// 银行卡列表页
	public BankCardListView bankList()
	{
		return this.createInstance(BankCardListView.class);
	}

	// 绑定身份证页
	public BindIdCardView bindIdCard()
	{
		return this.createInstance(BindIdCardView.class);
	}

	// 绑定银行卡页
	public BindBankCardView bindBankCard()
	{
		return this.createInstance(BindBankCardView.class);
	}

	// 我的贷款页面
	public TimeAxisView timeAxis()
	{
		return this.createInstance(TimeAxisView.class);
	}

	// 线下支付页面
	public OfflineApplyView offlineApply()
	{
		return this.createInstance(OfflineApplyView.class);
	}

	// 推荐有奖界面
	public ShareView shareView()
	{
		return this.createInstance(ShareView.class);
	}

	// ////////////////////////////////////////////////
	// 窗口
	// ////////////////////////////////////////////////
	// 拨打电话控制窗口
	public CallPhonePopView callPhone()
	{
		return this.createInstance(CallPhonePopView.class);
	}

	// 支付窗口
	public PayPopView pay()
	{
		return this.createInstance(PayPopView.class);
	}

	// 支付成功页
	public PaySucPopView paySuc()
	{
		return this.createInstance(PaySucPopView.class);
	}

	// 重置支付密码
	public ResetPwdPopView resetPwdPop()
	{
		return this.createInstance(ResetPwdPopView.class);
	}

	// 必须设置支付密码
	public MustResetPayPwdView mustResetPayPwd()
	{
		return this.createInstance(MustResetPayPwdView.class);
	}

	// 修改昵称
	public ChangeNickView changeNick()
	{
		return this.createInstance(ChangeNickView.class);
	}

	// 介绍页面
	public IntroductView introduct()
	{
		// show() displays this when the installed version code is higher than the stored one.
		return this.createInstance(IntroductView.class);
	}

	// 设置交易密码
	public SetDealPwdView setDealPwd()
	{
		return this.createInstance(SetDealPwdView.class);
	}

	// 错误页面
	public ErrorView error()
	{
		return this.createInstance(ErrorView.class);
	}

	// 信息未匹配页面
	public InfoNotMatchView infoNotMatch()
	{
		return this.createInstance(InfoNotMatchView.class);
	}

	// 退单详情页面
	public ReturnTicketLogView returnTicketLog()
	{
		return this.createInstance(ReturnTicketLogView.class);
	}

	public ReturnTicketPopView returnTicketPop()
	{
		return this.createInstance(ReturnTicketPopView.class);
	}

	// 九宫格密码
	public SquarePswView squarePsw()
	{
		// Stage uses this to show the gesture view in showSquarePsw and to read getCurrentType()
		// when it handles the back key.
		return this.createInstance(SquarePswView.class);
	}

	// 扫一扫View
	public ScanView scan()
	{
		return this.createInstance(ScanView.class);
	}

}
