/*
 * Runs the gesture-pattern screen in one of four modes held in the static type: set draws a new
 * pattern twice, while login, close and reset check a drawing against the stored one. CheckupPsw
 * receives each finished drawing and compares it with the pattern kept in the imgpsws
 * SharedPreferences. There, key imgpsw holds the pattern and ingpswstatus holds "1" when a pattern
 * is set or "0" when cleared. It then updates the tip text and asks SquarePswView to close when a
 * mode completes. Three wrong drawings start a 30-second countdown that disables SquaredPassWord
 * and the two escape links. Most fields are static, so they are shared by all instances and
 * persist until onResume resets them.
 */
package com.solneren.android.prometheus.view.squarePsw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.core.BaseUI;

public class SquarePswUI  extends BaseUI<SquarePswView> implements View.OnClickListener{
	private static String type;//绘制类型  login,  set  ,close  ,  reset登录、设置、关闭、重置
	private View view;
	private static SquarePswView mManager;
	private static Context mcontext;

	private Button backBtn;//关闭
	private static TextView tipText;//提示信息
	/**
	 * Set when a drawing completes the current mode; CheckupPsw closes the screen while it is
	 * true, and clean() clears it on removal.
	 */
	private static boolean isCanClose = false;
	/**
	 * First drawing in set mode; empty until one is accepted, then compared with the second
	 * drawing.
	 */
	private static String imgpswfirsttime = "";
	private static TimeCount time;
	/**
	 * Wrong drawings since the last reset; reaching 3 starts the countdown.
	 */
	private static int trytimes;
	private static int reStatus;
	private TextView forgetText;
	private TextView loginElseText;
	
	@Override
	public void onResume()
	{
	    // Resets before building a fresh timer, so each resume starts with no failed attempts and
	    // drawing enabled; the click handlers rely on time existing when they call cancel.
	    resetForType();
		time = new TimeCount(30000,1000);
		super.onResume();
	}
	
	private void resetForType() {
        // The forget and login-else links are hidden in every mode except login with a stored
        // pattern (status "1"); in that case the back button is hidden instead.
        String imgpswstatus = SquarePswUI.getImgPswStatus(mcontext);//get imgpsw status
        if(("1".equals(imgpswstatus))&&"login".equals(type)){ //two times entry
            backBtn.setVisibility(View.INVISIBLE);
        }else if(("set".equals(type))&&("1".equals(imgpswstatus))){ //have set gesture password
            forgetText.setVisibility(View.GONE);
            loginElseText.setVisibility(View.GONE);
        }else {
            forgetText.setVisibility(View.GONE);
            loginElseText.setVisibility(View.GONE);
        }
        if ("close".equals(type) || "reset".equals(type))
        {
            tipText.setText("请绘制原手势密码");
        }
        
        imgpswfirsttime = "";
        trytimes = 0;
        SquaredPassWord.enable = true;
    }
	
	@SuppressLint("ResourceAsColor")
    public void CheckupPsw(String password) {
		// Drawings shorter than 4 characters are rejected before any mode handling, leaving
		// imgpswfirsttime and trytimes unchanged.
		if(null==password)return;
		if(password.length()<4){
			tipText.setText("至少连接4个点，请重试");
			tipText.setSelected(true);
			return;
		}
		
        String  imgpsw= getImgPsw(mcontext);//get imgpsw
        
        if ("set".equals(type)) {	//设置密码
			// Second drawing: for example, "1235" then "1235" saves the pattern with status "1"
			// and closes, while "1235" then "1236" clears the first drawing so the user starts
			// over.
			if(imgpswfirsttime.length() >= 4){
				if(imgpswfirsttime.equals(password)){
					Toast.makeText(mcontext, "手势密码设置成功", Toast.LENGTH_LONG).show();
					savaImgPsw(mcontext,password,"1");
					reStatus = 35;
					
					isCanClose = true;
				} else {
					tipText.setText("两次不一致，请重试");
					tipText.setSelected(true);
					imgpswfirsttime = "";
				}
				
			}else{
				imgpswfirsttime = password;
				tipText.setText("请再绘制一遍");
				tipText.setSelected(false);
			}
		} else if("login".equals(type)||"close".equals(type)/*关闭*/|| "reset".equals(type)/*重置*/){	//密码登陆
        	if (imgpsw.equals(password)) {
        		isCanClose = true;
        		if("close".equals(type)){
        		    // Closing wipes the stored pattern and sets its status to "0".
        		    savaImgPsw(mcontext,"","0");
        			Toast.makeText(mcontext, "手势密码已关闭", Toast.LENGTH_LONG).show();
        		}else if("reset".equals(type)){
        		    // Reset keeps the screen open: it switches to set mode, and resetForType
        		    // clears the first drawing and trytimes, so the next two drawings define the
        		    // new pattern.
        		    isCanClose = false;
        			setType("set");
        			tipText.setText("请绘制新密码");
        			resetForType();
        		}
        		
				reStatus = 35;
			}else {
			    trytimes++;
				// The third mismatch starts the 30-second countdown, whose ticks disable drawing
				// and show the seconds remaining.
				if (trytimes >= 3)
				{
				    time.start();
				} else
				{
				    tipText.setText("很抱歉，请重试");
	                tipText.setSelected(true);
	                isCanClose = false;
				}
			}
		}
		
        // Reached in every mode, so a successful set, login or close ends here.
        if (isCanClose){
            mManager.close();
		}
	}
	
	/*
	 * save imgpsw
	 */
	public static void savaImgPsw(Context context,String psw,String ingPswStatus){
		// commit writes synchronously and returns only once the values are stored.
		SharedPreferences sharepre=context.getSharedPreferences("imgpsws",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sharepre.edit();
		editor.putString("imgpsw",psw);
		editor.putString("ingpswstatus",ingPswStatus);
		editor.commit();
	}
	
	/*
	 * get imgpsw
	 */
	public static String getImgPsw(Context context){
		SharedPreferences sharePre=context.getSharedPreferences("imgpsws",Context.MODE_PRIVATE);
		// Returns an empty string when nothing was saved, which no accepted drawing can equal,
		// since accepted drawings have at least 4 characters.
		String imgpsw=sharePre.getString("imgpsw", "");
		return imgpsw;
	}
	
	/*
	 * get imgpsw status
	 */
	public static String getImgPswStatus(Context context){
		SharedPreferences sharePre=context.getSharedPreferences("imgpsws",Context.MODE_PRIVATE);
		String imgpswstatus=sharePre.getString("ingpswstatus", "");
		return imgpswstatus;
	}

    @Override
    protected View doInit(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mcontext is static and assigned here, so resetForType and the preference helpers depend
        // on doInit having run first.
        mcontext = AppContext.getContext();
        view = inflater.inflate(R.layout.squaredview, null);
        initContentView();
        setButton();
        return view;
    }
    
    private void initContentView(){
        tipText = (TextView) view.findViewById(R.id.tiptxt);
        TextView nameText = (TextView) view.findViewById(R.id.nametxt);
        backBtn = (Button) view.findViewById(R.id.backbtn);
        forgetText = (TextView) view.findViewById(R.id.forgettxt);
        loginElseText = (TextView) view.findViewById(R.id.login_else);
        
        String nikename = AppContext.getDataManager().user().getNickname();
        nameText.setText(nikename);
    }
    
    private void setButton(){
        backBtn.setOnClickListener(this);
        forgetText.setOnClickListener(this);
        loginElseText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
			case R.id.backbtn:
			    onClickBackBtn();
			    break;
			case R.id.forgettxt:
			    onClickForgetText();
			    break;
			case R.id.login_else:
			    onClickLoginElseText();			    
			    break;
		}
    }
    
    private void onClickBackBtn(){
        manager.close();
    }
    
    private void onClickForgetText(){
        Toast.makeText(mcontext, "您可以通过用户名和密码进行登录", Toast.LENGTH_LONG).show();
        // Cancels the lockout countdown before closeSafety clears the pattern and logs out.
        time.cancel();
        manager.closeSafety();
    }
    
    private void onClickLoginElseText(){
        time.cancel();
        manager.closeSafety();
    }
    
    class TimeCount extends CountDownTimer
    {
        public TimeCount(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish()
        {
            // After 30 s every lockout effect is undone and the failure count starts over.
            trytimes = 0;
            SquaredPassWord.enable = true;
            tipText.setText("绘制解锁密码");
            tipText.setSelected(false);
            forgetText.setEnabled(true);
            loginElseText.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            SquaredPassWord.enable = false;
            // For example, 12,000 ms left shows 12 seconds, because integer division drops the
            // fraction.
            tipText.setText("您已输错3次，请" + millisUntilFinished / 1000 + "秒后重试");
            tipText.setSelected(true);
            forgetText.setEnabled(false);
            loginElseText.setEnabled(false);
        }
    }

    /**
     * 设置绘制类型
     * @param type 
     */
    public void setType(String type)
    {
        SquarePswUI.type = type;
    }

    public void setManager(SquarePswView manager)
    {
        mManager = manager;
    }

    @Override
    protected void clean()
    {
        isCanClose = false;
    }

    /**
     * 获取当前类型
     */
    public String getCurrentType()
    {
        return type;
    }
	
}
