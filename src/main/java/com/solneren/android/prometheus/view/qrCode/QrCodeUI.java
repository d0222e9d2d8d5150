/*
 * Builds the QR code screen. After inflating the layout, it takes the screen width from the
 * hosting Stage. Then, on the UI thread, it asks QrCodeView to fill in the name, the masked mobile
 * and the payload, and encodes that payload. The code is scaled to a third of the screen width and
 * framed by two background images placed to its right and below it.
 */
package com.solneren.android.prometheus.view.qrCode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.solneren.android.prometheus.EncodingHandler;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.Stage;
import com.solneren.android.prometheus.core.BaseUI;
import com.solneren.android.prometheus.util.ImageUtil;

/**
 * 二维码生成
 * 
 */
public class QrCodeUI extends BaseUI<QrCodeView> implements View.OnClickListener {

	private View view;
	private TextView nikeName_text;
	private TextView mobile_text;
	private ImageView qrCode;
	private Bitmap qrCodeBitmap;
	/**
	 * Default payload, used unless setContentString runs before encoding.
	 */
	private String contentString = "这是用来测试二维码生成的";
	private Stage stage;
	private int scrn_width;
	private RelativeLayout qr_relative;

	@Override
	protected View doInit(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.qrcode_fragment, container, false);
		this.initContentView();
		this.createQRCode();
		return view;
	}

	private void initContentView() {
		nikeName_text = (TextView) view.findViewById(R.id.qrcode_name_text);
		mobile_text = (TextView) view.findViewById(R.id.qrcode_mobile_text);
		qrCode = (ImageView) view.findViewById(R.id.qr_image);
		qr_relative = (RelativeLayout) view.findViewById(R.id.qrcode_relative);
		// The hosting activity must be a Stage; its width drives every size set below.
		stage = (Stage) getActivity();
		scrn_width = stage.getWidth();
	}

	public void setContentString(String identity, String idCardNum) {
		this.contentString = identity + idCardNum;
	}

	public void setNameAndMoblie(String nikename, String mobile) {
		// Fills in the name and mobile only when the nickname is non-empty and the mobile has
		// exactly 11 characters. The mobile is masked to its first three and last four characters,
		// e.g. 13812345678 becomes 138****5678.
		if (nikename.length()>0 && mobile.length()==11) {
			this.nikeName_text.setText(nikename);
			this.mobile_text.setText(mobile.substring(0, 3) + "****"
					+ mobile.substring(mobile.length() - 4, mobile.length()));
		}
	}

	private void createQRCode() {
		stage.runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Runs first, so contentString already holds the identity and ID card number
					// when encoding starts.
					manager.setUIContent();
					qrCodeBitmap = EncodingHandler.createQRCode(contentString,
							400);
					// Encoded at 400 and then scaled, e.g. a 1080-wide screen gives a 360x360
					// bitmap in a 370x370 image view.
					qrCodeBitmap = ImageUtil.zoomBitmap(qrCodeBitmap,
							scrn_width / 3, scrn_width / 3);
					qrCode.setImageBitmap(qrCodeBitmap);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							scrn_width / 3 + 10, scrn_width / 3 + 10);
					lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
					qrCode.setLayoutParams(lp);
					addRightBg();
					addBottomBg();
				} catch (WriterException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void addRightBg() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				scrn_width / 3 * 2 + 10, scrn_width / 3 + 10);
		lp.addRule(RelativeLayout.RIGHT_OF, R.id.qr_image);

		ImageView qr_right_bg = new ImageView(stage);
		qr_right_bg.setBackgroundResource(R.drawable.qrcode_erweima_right);
		qr_right_bg.setLayoutParams(lp);
		qr_relative.addView(qr_right_bg);
	}

	private void addBottomBg() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				scrn_width / 3 * 2 + 10, scrn_width / 3 + 10);
		lp.addRule(RelativeLayout.BELOW, R.id.qr_image);
		lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.qr_image);

		ImageView qr_bottom_bg = new ImageView(stage);
		qr_bottom_bg.setBackgroundResource(R.drawable.qrcode_erweima_bottom);
		qr_bottom_bg.setLayoutParams(lp);
		qr_relative.addView(qr_bottom_bg);
	}

	@Override
	public void onClick(View v) {

	}
}
