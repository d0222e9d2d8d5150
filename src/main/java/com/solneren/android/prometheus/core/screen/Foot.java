/*
 * Bottom tab bar of three icons inside the desktop layout. A click is turned into a tab position
 * and offered to the controller manager, which may refuse it before the view manager switches
 * tabs. The bar also attaches or detaches itself from the desktop and shows a badge with the new
 * message count.
 */
package com.solneren.android.prometheus.core.screen;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.AppLog;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.Stage;

import java.util.ArrayList;
import java.util.List;

public class Foot implements View.OnClickListener {
	private ViewGroup desktop;
	private View display;
	/**
	 * List order fixes the tab positions 0, 1 and 2 used by select and onClick.
	 */
	private List<ImageView> types;
	private TextView new_msg_count;

	public Foot(Stage stage) {
		desktop = (ViewGroup)stage.findViewById(R.id.desktop);
		display = stage.findViewById(R.id.foot);
		types = new ArrayList<ImageView>(3);
		types.add((ImageView)stage.findViewById(R.id.icon_one));
		types.add((ImageView)stage.findViewById(R.id.icon_two));
		types.add((ImageView)stage.findViewById(R.id.icon_three));
		for (ImageView type : types) {
			type.setOnClickListener(this);
		}
		
		new_msg_count = (TextView)stage.findViewById(R.id.new_msg_count);
	}
	
	/**
	 * The parent checks make repeated calls harmless, since adding a view that already has a
	 * parent would throw.
	 */
	public void show(boolean show) {
		if (show) {
			if (display.getParent() == null) {
				desktop.addView(display);
			}
		} else {
			if (display.getParent() != null) {
				desktop.removeView(display);
			}
		}
	}
	
	/**
	 * A position outside 0 to 2 leaves every icon unselected.
	 */
	public void select(int position) {
		for (int i = 0; i < types.size(); ++i) {
			ImageView image = types.get(i);
			image.setSelected(i == position);
		}
	}

	@Override
	public void onClick(View v) {
		int position = types.indexOf(v);
		// The view manager selects the tab only when the controller manager returns true.
		if (AppContext.getControllerManager().onSelect(position)) {
			AppContext.getViewManager().select(position);
		}
	}
	
	public void setNo(int count) {
		AppLog.i("screen", "foot no=" + count);
		// Zero or a negative count hides the badge instead of showing a number.
		if(count > 0) {
			new_msg_count.setText(count + "");
			new_msg_count.setVisibility(View.VISIBLE);
		} else {
			new_msg_count.setVisibility(View.GONE);
		}
	}
}
