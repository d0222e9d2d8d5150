/*
 * Owns the screen regions of one Stage, namely header, footer, content stack, modal popup,
 * progress, message box and option menu, and keeps the header and footer in step with the view on
 * top of the content stack. A main view shows the footer and the header's right option with no
 * back button; a pushed sub view shows the back button and hides the footer and the right option.
 * init must run before any other call and rebuilds every region but the content for each stage
 * passed in. Navigation calls close the soft keyboard before changing content.
 */
package com.solneren.android.prometheus.core;

import android.view.View;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.AppLog;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.Stage;
import com.solneren.android.prometheus.core.screen.Content;
import com.solneren.android.prometheus.core.screen.Foot;
import com.solneren.android.prometheus.core.screen.Head;
import com.solneren.android.prometheus.core.screen.MessageBox;
import com.solneren.android.prometheus.core.screen.MessageBoxListener;
import com.solneren.android.prometheus.core.screen.OptionPopupWindow;
import com.solneren.android.prometheus.core.screen.Popup;
import com.solneren.android.prometheus.core.screen.Progress;
import com.solneren.android.prometheus.view.bank.BankCardListView;

/**
 * 视图管理者, 参与初始化显示停留界面、朝右压入、朝右释放、模态显示、显示或关闭弹出菜单、
 * 显示等待延迟进度条、关闭进度条、模式的统一提醒、带提示是否的确认、根据编码标识导航菜单项
 */
public abstract class BaseViewManager extends MVCManager {

    // 头部信息
    private Head head;

    // 脚部信息
    private Foot foot;

    // 内容
    private Content content;

    // 浮动层
    private Popup popup;

    // 进度提示
    private Progress progress;

    // 窗口容器
    private Stage stage;

    // 弹出框
    private MessageBox messageBox;

    // Menu菜单对象
    private OptionPopupWindow popupWindow;

    @Override
    public void init(Stage stage) {
        this.stage = stage;
        // Header, footer and menu are rebuilt on each init, so they belong to the latest stage
        // passed in.
        head = new Head(stage, R.id.head_title, R.id.head_back, R.id.head_settingbtn);
        foot = new Foot(stage);
        popupWindow = new OptionPopupWindow(stage);

        // 内容容器只创建一次, 再次初始化时沿用已有的
        if (content == null) {
            content = new Content(stage, R.id.content);
        }

        popup = new Popup(stage);
        progress = new Progress(stage);
        messageBox = new MessageBox(stage);

        // 恢复显示
        boolean isSubView = content.restore(stage);

        // Header and footer are adjusted only when the restored content has a current view;
        // restore's result marks a sub view on top.
        BaseView<?> view = content.getContent();
        if (view != null) {
            head.showBack(isSubView);
            head.setTitle(view.getTitle());
            head.setRightOption(view.getHeadRightOption());

            foot.show(!isSubView);
        }
    }

    @Override
    public void shutdown() {
        AppLog.e("debug", "shutdown");
        // Only head, foot and progress are released; calls that use them need a new init first.
        head = null;
        foot = null;
        progress = null;
    }

    /**
     * 设置底部图标索引
     */
    public void setFootNo(int no) {
        foot.setNo(no);
    }

    public void showHead(boolean show) {
        head.showHead(show);
    }

    public boolean doBackView() {

        // Back order: progress is closed, then an open popup is closed and the press is consumed;
        // otherwise the result is whatever popping the content stack reports.
        closeLoading();

        if (popup.isVisible()) {
            closePopup();
            return true;
        }
        return popToRight();
    }

    public BaseView<?> getContent() {
        return content.getContent();
    }

    public void setContent(BaseView<?> mainView) {
        closeKeyboard();
        content.setContent(mainView);
        // Resets header and footer to main view state, with share, log and unbind buttons hidden.
        head.showBack(false);
        head.setTitle(mainView.getTitle());
        head.setRightOption(mainView.getHeadRightOption());
        head.showRightOption(true);
        foot.show(true);
        head.showShare(false);
        head.showLogBtn(false);
        head.showUnbindBankCard(false);
    }

    /**
     * 由右压入View
     */
    public void pushFromRight(BaseView<?> subView) {
        closeKeyboard();
        content.pushFromRight(subView);
        // Sub view state; unlike setContent, the header's right option content is not replaced,
        // only hidden.
        head.showBack(true);
        head.setTitle(subView.getTitle());
        head.showRightOption(false);
        head.showShare(false);
        head.showLogBtn(false);
        foot.show(false);
        head.showUnbindBankCard(false);
    }

    /**
     * 向右释放View
     */
    public boolean popToRight() {
        return popToRight(null);
    }

    /**
     * 向右释放View
     */
    public boolean popToRight(String json) {
        closeKeyboard();
        if (content.popToRight(json)) {
            // Example: popping a stack of three leaves two, so the back button stays and footer
            // and right option stay hidden; popping down to one restores main view state.
            boolean isSubView = content.getStackSize() > 1;
            head.showBack(isSubView);
            BaseView<?> mainView = content.getContent();
            head.setTitle(mainView.getTitle());
            head.setRightOption(mainView.getHeadRightOption());
            head.showRightOption(!isSubView);
            head.showShare(false);
            head.showLogBtn(false);
            // 解绑按钮只在非选择模式的银行卡列表界面显示
            Boolean isCanShowUnbind = content.getContent() instanceof BankCardListView && !AppContext.getViewManager().bankList().getIsChoose();
            head.showUnbindBankCard(isCanShowUnbind);
            foot.show(!isSubView);
            return true;
        }
        // Content did not pop, so header and footer are left unchanged.
        return false;
    }

    /**
     * 退出所有子View到主View
     */
    public boolean popAllToRight() {
        closeKeyboard();
        // Ends in main view state like a pop to one view, but the unbind button is hidden whatever
        // the view type.
        if (content.popAllToRight()) {
            head.showBack(false);
            BaseView<?> mainView = content.getContent();
            head.setTitle(mainView.getTitle());
            head.setRightOption(mainView.getHeadRightOption());
            head.showRightOption(true);
            head.showLogBtn(false);
            head.showShare(false);
            head.showUnbindBankCard(false);
            foot.show(true);
            return true;
        }
        return false;
    }

    /**
     * 显示模式窗口
     */
    public void popup(BaseView<?> subView) {
        popup(subView, false);
    }

    public void popup(BaseView<?> subView, boolean hint) {
        closeKeyboard();
        popup.show(subView, hint);
    }

    /**
     * 关闭模式窗口
     */
    public void closePopup() {
        closeKeyboard();
        popup.close();
    }

    /**
     * 根据编码标识导航菜单项
     */
    public void select(int no) {
        foot.select(no);
    }

    /**
     * 显示模式的信息提示
     */
    public void alert(String msg) {
        // Title and button text are fixed; only the message varies.
        messageBox.alert("提示", msg, "确定", null);
    }

    /**
     * 显示模式的信息提示
     */
    public void alert(String msg, MessageBoxListener listener) {
        messageBox.alert("提示", msg, "确定", listener);
    }

    /**
     * 显示模式的确认提示
     */
    public void confirm(String title, String msg, String ok, String cancel, MessageBoxListener listener) {
        messageBox.confirm(title, msg, ok, cancel, listener);
    }

    /**
     * 显示等待延迟进度条
     */
    public void showLoading(String msg) {
        // Passes w as 0.5 to the two-argument form.
        showLoading(msg, 0.5);
    }

    /**
     * 显示等待延迟进度条
     */
    public void showLoading(String msg, double w) {
        progress.show(msg, w);
    }

    /**
     * 弹出内容的弹出窗口
     *
     * @param parent 弹出窗口所依附在的view
     */
    public void showPopupWindow(View parent) {
        popupWindow.showPopupWindow(parent);
    }

    /**
     * 关闭内容的弹出窗口
     */
    public void closePopupWindow() {
        popupWindow.closePopupWindow();
    }

    public boolean getAlertIsRunning() {
        return messageBox.getIsRunning();
    }

    /**
     * 关闭Alert信息提示框
     */
    public void closeAlertOrConfirm() {
        messageBox.close();
    }

    /**
     * 关闭等待延迟进度条
     */
    public void closeLoading() {
        progress.close();
    }

    /**
     * 关闭虚拟键盘
     */
    public void closeKeyboard() {
        stage.closeKeyboard();
    }

    /**
     * @param is 显示分享按钮
     */
    public void showShare(boolean is) {
        head.showShare(is);
    }

    /**
     * @param is 显示LOG按钮
     */
    public void showLogBtn(boolean is) {
        head.showLogBtn(is);
    }

    public void showUnbindBankCard(boolean value) {
        head.showUnbindBankCard(value);
    }

    /**
     * 取宽度
     */
    public int getScreenWidth() {
        return stage.getWidth();
    }

    /**
     * 取高度
     */
    public int getScreenHeight() {
        return stage.getHeight();
    }

    /**
     * 取应用当前的窗口
     */
    public Stage getStage() {
        return stage;
    }

    public Popup getPopup() {
        return popup;
    }

}
