/*
 * Click listener that carries one public value of type T; its own onClick does nothing, so any
 * reaction has to come from an override.
 */
package com.ralvoria.mary.listeners;

import android.view.View;

public class DataClickListener<T> implements View.OnClickListener {

	public T data;

	public DataClickListener(T data) {
		this.data = data;
	}

	@Override
	public void onClick(View v) {
	}

}
