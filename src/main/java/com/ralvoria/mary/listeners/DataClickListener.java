package com.ralvoria.mary.listeners;

import android.view.View;

/**
 * Carries a payload for a click handler; onClick is empty, so subclasses supply the behaviour.
 */
public class DataClickListener<T> implements View.OnClickListener {

	public T data;

	public DataClickListener(T mData) {
		this.data = mData;
	}

	@Override
	public void onClick(View v) {
	}

}
