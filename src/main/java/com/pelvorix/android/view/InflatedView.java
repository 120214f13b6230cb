/*
 * Base class for views backed by a layout resource. A subclass supplies the layout id. The
 * constructor either inflates it with the given parent or reuses an existing view as the root.
 * Helpers then look up children, strings and the hosting activity through the stored context.
 * Subclasses can notify the one attached listener.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.pelvorix.android.pop.esclasses.InflaterProvider;

public abstract class InflatedView {

	public final Context context;
	protected final View rootView;
	protected final LayoutInflater inflater;
	protected Listener listener;

	public InflatedView(Context context) {
		this(context, null, true);
	}

	/**
	 * When includeIntoRoot is false, parent must be non-null, or findViewById throws a
	 * NullPointerException.
	 */
	public InflatedView(Context context, ViewGroup parent, boolean includeIntoRoot) {
		this.context = context;
		// The constructor calls getLayoutResId and getContext before subclass fields are set, so
		// overrides must not depend on them.
		inflater = InflaterProvider.getInflater(getContext());
		if (includeIntoRoot) {
			// With a non-null parent, LayoutInflater.inflate attaches the layout and returns the
			// parent, not the inflated layout itself.
			rootView = inflater.inflate(getLayoutResId(), parent);
		} else {
			// Use an existing child with the layout id, or the parent itself
			View v = parent.findViewById(getLayoutResId());
			rootView = v != null ? v : parent;
		}
	}

	protected abstract int getLayoutResId();

	public void startIntent(Intent i) {
		try {
			// Any exception from startActivity is caught, so this returns normally whether or not
			// an activity started.
			context.startActivity(i);
		} catch (Exception e) {
		}
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public View getRootView() {
		return rootView;
	}

	public Context getContext() {
		return context;
	}

	public Activity getActivity() {
		Activity a = null;
		// The result stays null for a context that is not an Activity, such as an application
		// context.
		if (context instanceof Activity) {
			a = (Activity) context;
		}
		return a;
	}

	protected <T extends View> T findView(int id) {
		// The cast is unchecked. The caller's expected type fixes T, a mismatch throws
		// ClassCastException at the call site, and an absent id gives null.
		return (T) rootView.findViewById(id);
	}

	protected String getString(int resId) {
		return context.getString(resId);
	}

	protected CharSequence getText(int resId) {
		return context.getText(resId);
	}

	/**
	 * Listener interface
	 */
	public interface Listener {
		void onEvent(Object data);
	}
}
