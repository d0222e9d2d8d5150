/*
 * Controls the gesture-pattern popup: it creates SquarePswUI and hands it a reference back to
 * itself, which the UI uses to close or to give up on the pattern. show(type) sets the mode,
 * clears any open popup, alert or popup window, then opens this view as a popup. Closing sets the
 * user's lock flag from the stored status and restores an HtmlSubPageView content page.
 * closeSafety also clears the pattern and logs out.
 */
package com.solneren.android.prometheus.view.squarePsw;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.Stage;
import com.solneren.android.prometheus.core.BaseView;
import com.solneren.android.prometheus.view.html.HtmlSubPageView;
import com.solneren.android.prometheus.view.popup.PayPopView;

public class SquarePswView extends BaseView<SquarePswUI>
{
	private SquarePswUI ui;
	/**
	 * Cast of the app context, used as the Context for reading and writing the pattern
	 * preferences.
	 */
	private Stage stage = (Stage) AppContext.getContext();
	
	@Override
	protected void doUICreated() {
		// Makes this view the static mManager that CheckupPsw closes when a drawing succeeds.
		ui.setManager(this);
	}


	@Override
	protected void doAddViewAnimEnd() {}

	@Override
	protected SquarePswUI doInit() {
		ui = new SquarePswUI();
		return ui;
	}

	@Override
	protected void doAdded() {}

	@Override
	protected void doCached() {}

	@Override
	protected void doRestore() {}

	@Override
	protected void doRemoved() {
	    // Clears isCanClose so a success from this showing does not carry over to the next one.
	    getDisplay().clean();
	}

	@Override
	protected void doRefresh() {}
	


	/***map接口 本类对应的UI的打开关闭等操作*************/

	@Override
	public void show() {
	    show("login");
	}
	
	public void show(String type)
    {
        ui.setType(type);
        BaseView<?> view = AppContext.getViewManager().getPopup().getView();
        if (view != null)
        {
            if (view instanceof PayPopView)
            {
                // A PayPopView being replaced is marked as not closed normally.
                AppContext.getViewManager().pay().setIsNormalClose(false);
            }
            view.close();
        }   
        if (AppContext.getViewManager().getAlertIsRunning())
        {
            AppContext.getViewManager().closeAlertOrConfirm();
        }
        AppContext.getViewManager().closePopupWindow();  
        
        // The popup call is posted through runOnUiThread from a new thread, so it runs as a
        // separate main-thread message after the closing calls above.
        new Thread(new Runnable()
        {
            public void run()
            {
                ((Stage) AppContext.getContext()).runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        AppContext.getViewManager().popup(SquarePswView.this, true);
                    }
                });
            }
        }).start();
    }

	@Override
	public void close() {
	    AppContext.getViewManager().closePopup();

	    // The lock flag follows the stored status and is true only when that status is "1".
	    AppContext.getDataManager().user().setLock(SquarePswUI.getImgPswStatus(stage).equals("1"));
	    BaseView<?> view = AppContext.getViewManager().getContent();
	    if (view != null && view instanceof HtmlSubPageView)
	    {
	        view.onRestore();
	    }
	}
	
	public void closeSafety() {
        // Status "0" with an empty pattern turns the gesture lock off before logout.
        SquarePswUI.savaImgPsw(stage, "", "0");
        close();
        AppContext.getControllerManager().login().toLogout();
	}

	@Override
	public String getTitle() {
		return "手势密码";
	}

	@Override
	public void dispose() {}

    public String getCurrentType()
    {
        return getDisplay().getCurrentType();
    }

    public void CheckupPsw(String password)
    {
        ui.CheckupPsw(password);
    }
    
}
