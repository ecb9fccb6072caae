package com.ralvoria.mary.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ralvoria.mary.adapters.CarouselAdapter;
import com.ralvoria.mary.models.CategoryGamePayloadModel;

import java.util.Date;
import java.util.List;

/**
 * Binds the game list to the carousel and starts a background thread that keeps scrolling it. A
 * touch pauses the scrolling until the finger lifts.
 */
public class CarouselHelper {

	List<CategoryGamePayloadModel> mGames;
	Context mContext;
	ListView mlistView;

	long startTime;
	long endTime;
	
	public CarouselHelper( Context context, ListView listView, List<CategoryGamePayloadModel> games )
	{
		this.mContext = context;
		this.mGames = games;
		this.mlistView = listView;

		// Load app list adapter and add to list
		CarouselAdapter adapter = null;
		try
		{
			adapter = new CarouselAdapter( mContext , mGames );
		}
		catch( Exception e)
		{
			e.printStackTrace();
			// If the adapter cannot be built, no listener is set and no thread is started.
			return;
		}

		mlistView.setAdapter(adapter);
		CarouselRunnable carouselRunnable = new CarouselRunnable();
		mlistView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					startTime = new Date().getTime();
					carouselRunnable.onPause();
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					endTime = new Date().getTime();
					if (endTime - startTime <= 100) {

					}
					carouselRunnable.onResume();
				}
				// Returning false leaves the touch to the list, so manual scrolling and clicks
				// still work.
				return false;
			}
		});
		Thread carouselRunner = new Thread(carouselRunnable);
		carouselRunner.start();  
		// The thread ends when the list leaves the window, as it does when its screen is destroyed.
		// onResume wakes a paused runner, so it too sees the finish flag.
		mlistView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			public void onViewAttachedToWindow(View v) {}
			public void onViewDetachedFromWindow(View v) {
				carouselRunnable.mFinished = true;
				carouselRunnable.onResume();
			}
		});
	}

	class CarouselRunnable implements Runnable
	{
		public CarouselRunnable(){}
		@SuppressLint("NewApi")
		@Override
		public void run() {

			while( ! mFinished )
			{
				for( int index = 0; ! mFinished && index < mlistView.getAdapter().getCount(); index++ )
				{
					// The scroll takes 4000 ms and the sleep is 5000 ms, so each scroll ends
					// before the next one starts. The step runs on the list's UI thread.
					mlistView.post(new Runnable() {
						public void run() {
							int pos = mlistView.getLastVisiblePosition();
							pos += 1;
							mlistView.smoothScrollToPositionFromTop( pos, 0, 4000 );
						}
					});
					try {
						Thread.sleep(5000);
						synchronized (mPauseLock) {

							// Looping rechecks the flag after each wakeup. A pause set during the
							// sleep takes effect only when the sleep ends.
							while (mPaused) {
								try {
									mPauseLock.wait();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * mPaused is read and written only while holding this lock.
		 */
		private Object mPauseLock = new Object();
		private boolean mPaused = false;
		private volatile boolean mFinished = false;

		public void onPause(){
			synchronized ( mPauseLock ){
				mPaused = true;
			}
		}

		/**
		 * Call this on resume.
		 */
		public void onResume(){
			synchronized (mPauseLock) {
				mPaused = false;
				// Wakes the runner blocked in run() so it carries on scrolling.
				mPauseLock.notifyAll();
			}
		}
	}
}
