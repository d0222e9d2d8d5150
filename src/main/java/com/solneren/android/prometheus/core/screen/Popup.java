/*
 * Shows one BaseView at a time as a fragment in the popup container. The add goes on the fragment
 * back stack so that close can undo it with popBackStack. The view field doubles as the visibility
 * flag.
 */
package com.solneren.android.prometheus.core.screen;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.Stage;
import com.solneren.android.prometheus.core.BaseView;

public class Popup {
	private Stage stage;
	private View display;
	private BaseView<?> view;

	public Popup(Stage stage) {
		this.stage = stage;
		display = stage.findViewById(R.id.popup);
	}

	public void show(BaseView<?> view, boolean anim) {
		this.view = view;
		display.setVisibility(View.VISIBLE);

		FragmentManager fragmentManager = stage.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (anim) {
			transaction.setCustomAnimations(R.anim.add_from_bottom,
					R.anim.pop_to_bottom);
		} else {
			transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		}
		transaction.add(R.id.popup, view.getDisplay());
		// Puts the add on the back stack so popBackStack in close reverses it, with the same
		// animations run backwards.
		transaction.addToBackStack(null);
		// Commits even after the activity state has been saved, accepting that the change may be
		// lost.
		transaction.commitAllowingStateLoss();
		view.onAdded();
	}

	/**
	 * Does nothing when no view is shown; otherwise clears view so isVisible turns false.
	 */
	public void close() {
		if (isVisible()) {
			FragmentManager fm = stage.getSupportFragmentManager();
			fm.popBackStack();
			view.onRemoved();
			view = null;
			display.setVisibility(View.INVISIBLE);
		}
	}

	public boolean isVisible() {
		return view != null;
	}

	public BaseView<?> getView() {
		return view;
	}
}
