/*
 * Inflates the error layout, then setAnim picks the animation, headline, colour and hint for a
 * network error (status 1) or a server error (status 2) and starts that animation. cleanCallBack
 * detaches the running animation and must follow setAnim.
 */
package com.solneren.android.prometheus.view.error;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.core.BaseUI;

public class ErrorUI extends BaseUI<ErrorView> {

    private TextView txt1;
    private TextView txt2;
    private ImageView animimg;
    private View view;
    private AnimationDrawable animationDrawable;

    @Override
    protected View doInit(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.net_error_view, container, false);
        initView();
        return view;
    }


    private void initView() {
          animimg=(ImageView) view.findViewById(R.id.animimg);
        txt1=(TextView)view.findViewById(R.id.errotxt01);
        txt2=(TextView)view.findViewById(R.id.errotxt02);
    }


    /**
     * Any status other than 1 or 2 changes no text and starts whatever background the layout
     * already has, which must be an AnimationDrawable for the cast to succeed.
     */
    public void setAnim(int status) {
        if (status == 1) {
            animimg.setBackgroundResource(R.anim.neterro_anim);
            txt1.setText("哎哟，网络堵车");
            txt1.setTextColor(getActivity().getResources().getColor(R.color.blue));
            txt2.setText("请检查网络后重试");
        } else if (status == 2) {
            animimg.setBackgroundResource(R.anim.servererro_anim);
            txt1.setText("哎哟，服务器繁忙");
            txt1.setTextColor(getActivity().getResources().getColor(R.color.orange));
            txt2.setText("我们正在努力中，请稍后再试");
        }
        animationDrawable = (AnimationDrawable) animimg.getBackground();
        animationDrawable.start();
    }

    /**
     * Needs a prior setAnim, because animationDrawable is null before it and after this call.
     */
    public void cleanCallBack() {
        animationDrawable.setCallback(null);
        animationDrawable=null;
    }

}
