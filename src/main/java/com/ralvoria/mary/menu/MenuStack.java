package com.ralvoria.mary.menu;

import java.util.Stack;

public final class MenuStack {
	static Stack<MenuItem> stack = new Stack<MenuItem>();

	/*
	 * Put the current menu item on top of the stack. If there is a previous
	 * menu item on top, reset it to its default resources and replace it with
	 * the current one.
	 */
	public static void push(MenuItem menuItem) {
		// A non-null top is popped and, unless it is the new item itself, reset before the new
		// item goes on, so at most a null top stays underneath.
		if (!stack.empty()) {
			MenuItem previousMenuItem = stack.peek();
			if (previousMenuItem != null) {
				previousMenuItem = stack.pop();
				if (previousMenuItem != menuItem) {
					previousMenuItem.setDefaultResources();
				}
				stack.push(menuItem);
			} else {
				stack.push(menuItem);
			}
		} else {
			stack.push(menuItem);
		}
	}

	/*
	 * Peek the top of the stack, without popping it
	 */
	public static MenuItem peek() {
		if (!stack.empty()) {
			return stack.peek();
		}

		// Also returned when a null item sits on top; callers must check.
		return null;
	}

}
