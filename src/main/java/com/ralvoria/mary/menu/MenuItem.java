/*
 * A TextView that shows one IMenuItem: init sets its label, text colour, icon, padding and
 * selector background from the entry's resource IDs. onTouchEvent switches to the pressed colour
 * and icon, but only while MenuStack's top is some other item. MenuItemOnClickListener pushes the
 * tapped item onto MenuStack, or calls setDefaultResources to restore the normal look when it
 * redirects to login.
 */
package com.ralvoria.mary.menu;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvoria.mary.R;
import com.ralvoria.mobileportal.lib.Util.DeviceUtil;

/**
 * MenuItem core element, a TextView showing one menu entry
 */
public class MenuItem extends TextView {
	final Resources resources;

	/**
	 * Never reassigned after construction, and init, onTouchEvent and setDefaultResources all read
	 * it.
	 */
	private IMenuItem menu;

	/**
	 * Pixel value computed once from the 15 dip below; 0 means it has not been converted yet.
	 */
	int compoundDrawablePadding = 0;
	float compoundDrawablePaddingDIP = 15;

	int padding = 0;
	float paddingDIP = 15;

	/**
	 * Without an entry the item shows the portrait HOME entry.
	 */
	public MenuItem(Context context) {
		this(context, MenuEnumPort.HOME);
	}

	public MenuItem(Context context, IMenuItem menu) {
		super(context);
		this.menu = menu;
		this.resources = getContext().getResources();
		init();
	}

	private void init() {
		// A zero icon ID, as in portrait CATEGORIES, puts menu_selector on the right instead of an
		// icon on the left.
		if (menu.getDrawableResourceID() != 0) {
			setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(menu.getDrawableResourceID()), null, null,
					null);// LEFT, TOP, RIGHT, BOTTOM
		} else if (menu.getDrawableResourceID() == 0) {
			setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.menu_selector), null);
		}
		setTextColor(resources.getColor(menu.getColorResourceID()));
		setText(resources.getString(menu.getStringResourceID()));
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		if (compoundDrawablePadding == 0) {
			compoundDrawablePadding = DeviceUtil.convertDipToPixels(getContext(), compoundDrawablePaddingDIP);
		}
		setCompoundDrawablePadding(compoundDrawablePadding);
		// Full width, content height, weight 100; these params assume the parent is a
		// LinearLayout.
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 100));
		if (padding == 0) {
			padding = DeviceUtil.convertDipToPixels(getContext(), paddingDIP);
		}
		setPadding(padding, padding, padding, padding);
		setBackgroundResource(R.drawable.menu_item_selector);// sets selector as background
	}

	public IMenuItem getMenu() {
		return menu;
	}

	/**
	 * Whatever branch runs, the event is still passed to TextView, so the click listener fires as
	 * usual.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// only react while another menuItem is the active one
		if (MenuStack.peek() != null && MenuStack.peek() != this) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// click is pressed
				setTextColor(resources.getColor(menu.getColorDownResourceID()));
				if (menu.getDrawableResourceID() != 0)
					setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(menu.getDrawableDownResourceID()),
							null, null, null);
				break;
			// UP keeps the pressed colour and icon, so the tapped item stays marked after the
			// finger lifts.
			case MotionEvent.ACTION_UP:
				// click is over
				setTextColor(resources.getColor(menu.getColorDownResourceID()));
				if (menu.getDrawableResourceID() != 0)
					setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(menu.getDrawableDownResourceID()),
							null, null, null);
				break;
			// Any move, cancel or scroll event reverts to the normal look, so a drag that starts
			// on an item clears its highlight.
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_SCROLL:
				// back to the normal state
				setTextColor(resources.getColor(menu.getColorResourceID()));
				if (menu.getDrawableResourceID() != 0)
					setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(menu.getDrawableResourceID()), null,
							null, null);

				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Restores the normal colour and, for entries with an icon, the normal icon; the text and
	 * padding set by init are not touched.
	 */
	public void setDefaultResources() {
		setTextColor(resources.getColor(menu.getColorResourceID()));
		if (menu.getDrawableResourceID() != 0)
			setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(menu.getDrawableResourceID()), null, null,
					null);
	}

}
