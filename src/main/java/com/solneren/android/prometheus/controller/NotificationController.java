/*
 * Routes named notifications to handler objects on a single thread. The constructor fills a map
 * from each handler's key to the handler. sendNotification wraps an id and a Bundle into a Message
 * and posts it to an android Handler, whose handleMessage finds the controller through AppContext
 * and calls onReceivedNotification. That method picks the handler by the bundle's "note" string,
 * logs and drops unknown names, and runs the handler only while AppContext reports the app
 * running. Because delivery goes through the Handler, handlers run later on the thread that owns
 * its Looper, not on the sender's thread.
 */
package com.solneren.android.prometheus.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.AppLog;
import com.solneren.android.prometheus.controller.notification.BankCardList;
import com.solneren.android.prometheus.controller.notification.BaseNotificationHandler;
import com.solneren.android.prometheus.controller.notification.CancelYoulun;
import com.solneren.android.prometheus.controller.notification.ChangeNick;
import com.solneren.android.prometheus.controller.notification.Chat;
import com.solneren.android.prometheus.controller.notification.ChatReceived;
import com.solneren.android.prometheus.controller.notification.CloseLoading;
import com.solneren.android.prometheus.controller.notification.ClosePage;
import com.solneren.android.prometheus.controller.notification.Compute;
import com.solneren.android.prometheus.controller.notification.ForgetExPassword;
import com.solneren.android.prometheus.controller.notification.GetBankCard;
import com.solneren.android.prometheus.controller.notification.GetLocation;
import com.solneren.android.prometheus.controller.notification.GetManager;
import com.solneren.android.prometheus.controller.notification.GetUser;
import com.solneren.android.prometheus.controller.notification.GetUserBankcard;
import com.solneren.android.prometheus.controller.notification.GetVersion;
import com.solneren.android.prometheus.controller.notification.IdCard;
import com.solneren.android.prometheus.controller.notification.InvateCode;
import com.solneren.android.prometheus.controller.notification.InvestBuy;
import com.solneren.android.prometheus.controller.notification.InvestOver;
import com.solneren.android.prometheus.controller.notification.JsEventHandler;
import com.solneren.android.prometheus.controller.notification.Logout;
import com.solneren.android.prometheus.controller.notification.ModifyDealPwd;
import com.solneren.android.prometheus.controller.notification.ModifyLoginPwd;
import com.solneren.android.prometheus.controller.notification.OfflineByKick;
import com.solneren.android.prometheus.controller.notification.OpenBankList;
import com.solneren.android.prometheus.controller.notification.PayWeixin;
import com.solneren.android.prometheus.controller.notification.Phone;
import com.solneren.android.prometheus.controller.notification.Protocol;
import com.solneren.android.prometheus.controller.notification.QrCode;
import com.solneren.android.prometheus.controller.notification.ReCreateStage;
import com.solneren.android.prometheus.controller.notification.ReadMessage;
import com.solneren.android.prometheus.controller.notification.Request;
import com.solneren.android.prometheus.controller.notification.Scan;
import com.solneren.android.prometheus.controller.notification.SetDealPwd;
import com.solneren.android.prometheus.controller.notification.SetUserBankcard;
import com.solneren.android.prometheus.controller.notification.SettingNetPoint;
import com.solneren.android.prometheus.controller.notification.SettingShare;
import com.solneren.android.prometheus.controller.notification.ShowAlert;
import com.solneren.android.prometheus.controller.notification.ShowLoading;
import com.solneren.android.prometheus.controller.notification.ShowLogBtn;
import com.solneren.android.prometheus.controller.notification.ShowShare;
import com.solneren.android.prometheus.controller.notification.SquarePsw;
import com.solneren.android.prometheus.controller.notification.SwitchPage;
import com.solneren.android.prometheus.controller.notification.TimeAxis;
import com.solneren.android.prometheus.controller.notification.ToShare;
import com.solneren.android.prometheus.controller.notification.ViewAciton;
import com.solneren.android.prometheus.core.BaseController;

import java.util.HashMap;
import java.util.Map;

public class NotificationController extends BaseController {

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this controller,
     * so that thread must have a Looper, and every notification is handled there.
     */
    private Handler adapter = new NotificationAdapter();

    /**
     * Keyed by each handler's getKey(), with at most one handler per key.
     */
    private Map<String, BaseNotificationHandler> handlers;

    public NotificationController() {
        handlers = new HashMap<String, BaseNotificationHandler>();
        
        // Registration order matters only for duplicate keys: put replaces the earlier entry, so a
        // later handler with the same key wins.
        registerHandler(new JsEventHandler());
        registerHandler(new ChatReceived());
        registerHandler(new ShowLoading());
        registerHandler(new CloseLoading());
        registerHandler(new ShowAlert());
        registerHandler(new Logout());
        registerHandler(new ViewAciton());
        registerHandler(new InvestBuy());
        registerHandler(new ShowShare());
        registerHandler(new Request());
        registerHandler(new InvestOver());
        registerHandler(new CancelYoulun());
        registerHandler(new Protocol());
        registerHandler(new Compute());
        registerHandler(new ChangeNick());
        registerHandler(new GetUser());
        registerHandler(new GetManager());
        registerHandler(new InvateCode());
        registerHandler(new Chat());
        registerHandler(new BankCardList());
        registerHandler(new QrCode());
        registerHandler(new TimeAxis());
        registerHandler(new SettingNetPoint());
        registerHandler(new IdCard());
        registerHandler(new SettingShare());
        registerHandler(new Phone());
        registerHandler(new ModifyDealPwd());
        registerHandler(new ModifyLoginPwd());
        registerHandler(new GetVersion());
        registerHandler(new SquarePsw());
        registerHandler(new OfflineByKick());
        registerHandler(new SetDealPwd());
        registerHandler(new ToShare());
        registerHandler(new GetLocation());
        registerHandler(new ShowLogBtn());
        registerHandler(new ReadMessage());
        registerHandler(new ReCreateStage());
        registerHandler(new ForgetExPassword());
        registerHandler(new ClosePage());
        registerHandler(new GetBankCard());
        registerHandler(new SwitchPage());
        registerHandler(new OpenBankList());
        registerHandler(new GetUserBankcard());
        registerHandler(new SetUserBankcard());
        registerHandler(new PayWeixin());
        registerHandler(new Scan());
    }

    @Override
    public void dispose() {
    }

    public BaseNotificationHandler getHandler(String name) {
        // Returns null for a name with no registered handler.
        return this.handlers.get(name);
    }

    public void registerHandler(BaseNotificationHandler handler) {
        this.handlers.put(handler.getKey(), handler);
    }
    
    public void unregisterHandler(BaseNotificationHandler handler) {
        // Removes whatever handler currently holds this handler's key, even a different instance
        // registered later under the same key.
        this.handlers.remove(handler.getKey());
    }
    
    /**
     * Returns at once; the handler runs later, when the Looper processes the message, in posting
     * order.
     */
    public void sendNotification(int id, Bundle data) {
        Message msg = new Message();
        // what carries the id, and setData attaches the bundle whose note entry names the handler.
        msg.what = id;
        msg.setData(data);

        adapter.sendMessage(msg);
    }

    private void onReceivedNotification(int id, Bundle data) {
        // Only the note string selects the handler; the id argument plays no part in the choice.
        String call = data.getString("note");
        BaseNotificationHandler handler = handlers.get(call);

        if (handler == null) {
            AppLog.w("note", "received unknow notification: " + call);
            return;
        }

        // A known notification that arrives while the app is not running is skipped, not queued.
        if (AppContext.isRunning()) {
            handler.executeNow(data);
        }
    }

    /**
     * Static and holding no controller reference; it looks up the current notification controller
     * from AppContext on each message.
     */
    private static class NotificationAdapter extends Handler {

        @Override
        public void handleMessage(Message msg) {
            NotificationController controller = AppContext.getControllerManager().notification();
            controller.onReceivedNotification(msg.what, msg.getData());
        }
    }
}
