// Stand-in for the SlidingMenu library (not served here): a small FrameLayout-based view that keeps
// the menu ("behind") view under the content ("above") view. Opening slides the content aside,
// leaving a strip of it visible; the menu view is visible only while the menu is not closed, and
// the canvas transformer is applied to it while it opens. A tap on the content strip closes the
// menu; a sideways swipe opens or closes it (from anywhere in TOUCHMODE_FULLSCREEN, from the left
// margin in TOUCHMODE_MARGIN). Only the members this app calls, plus what its own parts need.
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	/**
	 * Fixed here, whereas the real library takes this strip width from the app through
	 * setBehindOffset and its related setters.
	 */
	private static final int OFFSET_DIP = 60;
	private static final int MARGIN_DIP = 48;
	private static final long ANIMATION_MS = 250;

	private final FrameLayout behind;
	private View content;
	private final int behindOffset;
	private final int marginWidth;
	private final int touchSlop;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private float behindScrollScale = 0.33f;
	private CanvasTransformer transformer;

	private boolean menuShowing;
	private float percentOpen;
	private float animationFrom;
	private float animationTo;
	private long animationStart;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private float downX;
	private float downY;

	private final Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			float done = Math.min(1f, (SystemClock.uptimeMillis() - animationStart) / (float) ANIMATION_MS);
			setPercentOpen(animationFrom + (animationTo - animationFrom) * done);
			if (done < 1f) {
				handler.postDelayed(this, 16);
			} else if (animationTo == 0f) {
				behind.setVisibility(INVISIBLE);
			}
		}
	};

	public SlidingMenu(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		behindOffset = (int) (OFFSET_DIP * density);
		marginWidth = (int) (MARGIN_DIP * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		behind = new FrameLayout(context) {
			@Override
			protected void dispatchDraw(Canvas canvas) {
				if (transformer == null) {
					super.dispatchDraw(canvas);
					return;
				}
				canvas.save();
				transformer.transformCanvas(canvas, percentOpen);
				super.dispatchDraw(canvas);
				canvas.restore();
			}
		};
		behind.setVisibility(INVISIBLE);
		addView(behind);
	}

	/** The menu view, under the content. */
	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The content view, above the menu. */
	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(content);
	}

	/**
	 * Any int is stored, and every value other than TOUCHMODE_FULLSCREEN behaves as margin mode
	 * here, whereas the real library rejects an unknown touch mode with an IllegalStateException.
	 */
	public void setTouchModeAbove(int i) {
		touchModeAbove = i;
	}

	/** How far the menu moves along with the content: 0 keeps it still, 1 moves it as far. */
	public void setBehindScrollScale(float f) {
		behindScrollScale = f;
		requestLayout();
	}

	public void setBehindCanvasTransformer(CanvasTransformer t) {
		transformer = t;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		menuShowing = true;
		behind.setVisibility(VISIBLE);
		animateTo(1f);
	}

	public void showContent() {
		menuShowing = false;
		animateTo(0f);
	}

	private void animateTo(float target) {
		handler.removeCallbacks(animationStep);
		animationFrom = percentOpen;
		animationTo = target;
		animationStart = SystemClock.uptimeMillis();
		animationStep.run();
	}

	private void setPercentOpen(float percent) {
		percentOpen = percent;
		requestLayout();
		behind.invalidate();
	}

	private int behindWidth(int width) {
		return Math.max(0, width - behindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		behind.measure(MeasureSpec.makeMeasureSpec(behindWidth(width), MeasureSpec.EXACTLY), heightSpec);
		if (content != null) {
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		int behindWidth = behindWidth(width);
		int behindLeft = -(int) ((1f - percentOpen) * behindWidth * behindScrollScale);
		behind.layout(behindLeft, 0, behindLeft + behindWidth, height);
		if (content != null) {
			int contentLeft = (int) (percentOpen * behindWidth);
			content.layout(contentLeft, 0, contentLeft + width, height);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handleTouch(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		handleTouch(ev);
		return true;
	}

	private boolean handleTouch(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			if (menuShowing && content != null && downX >= content.getLeft()) {
				showContent();
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// Past the slop the menu snaps open or shut on a fixed 250 ms animation instead of
			// following the finger, unlike the real library, where the content is dragged with the
			// touch and then settles.
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				if (!menuShowing && dx > 0 && (touchModeAbove == TOUCHMODE_FULLSCREEN || downX < marginWidth)) {
					showMenu();
					return true;
				}
				if (menuShowing && dx < 0) {
					showContent();
					return true;
				}
			}
			break;
		}
		return false;
	}
}
