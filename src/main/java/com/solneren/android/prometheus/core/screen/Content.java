/*
 * Keeps a stack of BaseView screens shown as fragments in one container of the Stage, with only
 * the top one visible. setContent replaces the whole stack, pushFromRight hides the top and adds a
 * new one, and popToRight and popAllToRight remove from the top and reveal the view below. Each
 * step commits one FragmentTransaction and then calls the views' hooks (onAdded, onCached,
 * onRemoved, onRestore, onRefresh). The fragmentManager is taken from the Stage in restore, which
 * the constructor calls, and restore must be called again with a recreated Stage so the surviving
 * stack is re-added.
 */
package com.solneren.android.prometheus.core.screen;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.solneren.android.prometheus.AppLog;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.Stage;
import com.solneren.android.prometheus.core.BaseView;

import java.util.Iterator;
import java.util.LinkedList;

public class Content {
	private FragmentManager fragmentManager;
	/**
	 * Bottom screen at the head, visible screen at the tail; getLast is always the one shown.
	 */
	private LinkedList<BaseView<?>> stack;
	private final int containerId;

	public Content(Stage stage, int containerId) {
		this.containerId = containerId;
		stack = new LinkedList<BaseView<?>>();
		restore(stage);
	}
	
	/**
	 * Builds but does not commit a transaction removing every stacked view, calls onRemoved on
	 * each and empties the stack; the caller must commit it, possibly after adding more
	 * operations.
	 */
	private FragmentTransaction cleanTransaction() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		for (BaseView<?> view : stack) {
			view.onRemoved();
			transaction.remove(view.getDisplay());
		}
		
		stack.clear();
		return transaction;
	}
	
	/**
	 * Re-adds each stacked fragment bottom to top, hiding all but the last, which alone gets
	 * onAdded; e.g. a stack of 3 adds 3, hides 2 and returns true. An empty stack commits nothing
	 * and returns false, so the result says whether there is a screen to go back to.
	 */
	public boolean restore(Stage stage) {
		fragmentManager = stage.getSupportFragmentManager();
		if (stack.size() > 0) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			Iterator<BaseView<?>> itor = stack.iterator();
			while (itor.hasNext()) {
				BaseView<?> view = itor.next();
				transaction.add(containerId, view.getDisplay());
				
				if (itor.hasNext()) {
					transaction.hide(view.getDisplay());
				} else {
					view.onAdded();
				}
			}
			
			transaction.commit();
		}
		
		AppLog.w("view", "restore " + stack.size());
		return stack.size() > 1;
	}
	
	public void clean() {
		if (stack.size() > 0) {
			FragmentTransaction transaction = cleanTransaction();
			transaction.commit();
		}
	}
	
	public int getStackSize() {
		return stack.size();
	}

	public BaseView<?> getContent() {
		return stack.size() > 0 ? stack.getLast() : null;
	}
	
	/**
	 * Setting the current top only refreshes it, and setting the bottom view pops everything above
	 * it with animation; otherwise every view is removed in the same transaction that adds the new
	 * one, leaving a stack of size 1.
	 */
	public void setContent(BaseView<?> content) {
		FragmentTransaction transaction = null;
		if (stack.size() > 0) {
			BaseView<?> val = stack.getLast();
			if (val == content) {
				val.onRefresh();
				AppLog.w("view", "setContent " + stack.size());
				return;
			}
			
			val = stack.getFirst();
			if (val == content) {
				popAllToRight();
				return;
			}
			
			transaction = cleanTransaction(); 
		} 
		// Reached with a null transaction only when the stack was empty.
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		
		transaction.add(containerId, content.getDisplay());
		transaction.commit();
		content.onAdded();
		stack.add(content);
		AppLog.w("view", "setContent " + stack.size());
	}
	
	/**
	 * Returns true only when a different view was added on top; an empty stack pushes nothing, so
	 * setContent must have placed a first view, and pushing the current top only refreshes it.
	 */
	public boolean pushFromRight(BaseView<?> content) {
		boolean pushed = false;
		if (stack.size() > 0) {
			BaseView<?> val = stack.getLast();
			if (val == content) {
				val.onRefresh();
				AppLog.w("view", "pushFromRight " + stack.size());
			} else {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.setCustomAnimations(R.anim.add_from_right, R.anim.cache_to_left);
				transaction.add(containerId, content.getDisplay());
				transaction.hide(val.getDisplay());
				transaction.commit();
				content.onAdded();
				val.onCached();
				stack.add(content);
				AppLog.w("view", "pushFromRight " + stack.size());
				pushed = true;
			}
		} else {
			AppLog.w("view", "pushFromRight " + stack.size());
		}
		return pushed;
	}
	
	/**
	 * Removes the top and shows the view below, passing json to its onRestore; with one view or
	 * none it does nothing and returns false, so the bottom screen is never popped.
	 */
	public boolean popToRight(String json) {
		boolean poped = true;
		if (stack.size() > 1) {
			BaseView<?> curr = stack.removeLast();
			BaseView<?> prev = stack.getLast();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.setCustomAnimations(R.anim.restore_from_left, R.anim.pop_to_right);	
			transaction.remove(curr.getDisplay());
			transaction.show(prev.getDisplay());
			transaction.commit();
			curr.onRemoved();
			prev.onRestore(json);
			AppLog.w("view", "popToRight " + stack.size());
		} else {
			AppLog.w("view", "popToRight " + stack.size());
			poped = false;
		}
		return poped;
	}
	
	/**
	 * Drops every view above the bottom one in a single transaction; e.g. a stack of 4 removes the
	 * views at index 3 and 2 in the loop, then removes index 1 and shows index 0, leaving size 1.
	 * Returns false with one view or none.
	 */
	public boolean popAllToRight() {
		boolean poped = true;
		if (stack.size() > 1) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			while (stack.size() > 2) {
				BaseView<?> last = stack.removeLast();
				last.onRemoved();
				transaction.remove(last.getDisplay());
			}
			
			BaseView<?> curr = stack.removeLast();
			BaseView<?> prev = stack.getLast();
			// Set after the loop's removals, so only this last removal and the show use these
			// animations.
			transaction.setCustomAnimations(R.anim.restore_from_left, R.anim.pop_to_right);	
			transaction.remove(curr.getDisplay());
			transaction.show(prev.getDisplay());
			transaction.commit();
			curr.onRemoved();
			prev.onRestore();
			AppLog.w("view", "popAllToRight " + stack.size());
		} else {
			AppLog.w("view", "popAllToRight " + stack.size());
			poped = false;
		}
		return poped;
	}
}
