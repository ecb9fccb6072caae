/*
 * Binds a list of CategoryModel entries to list rows that show an icon and a name, and opens a
 * CategoryDetailFragment when a row is tapped. getView reuses rows through a ViewHolder kept in
 * the view tag, and starts an icon download on each bind. The download task hands the holder back
 * to onImageDownloadAsyncTaskEnded as its tag, so the bitmap goes to that row's ImageView. The
 * list is held by reference, so changes to it show only after the adapter is notified.
 */
package com.ralvoria.mary.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.Tracker;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.BaseSlidingFragmentActivity;
import com.ralvoria.mary.async.ImageDownloadAsyncTask;
import com.ralvoria.mary.constants.GAText;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.fragment.CategoryDetailFragment;
import com.ralvoria.mary.models.CategoryModel;
import com.ralvoria.mary.utils.AssetUtils;
import com.ralvoria.mary.utils.LogUtil;

import java.util.List;

public class GameCategoriesFragmentAdapter extends BaseAdapter implements ImageDownloadAsyncTask.IImageDownloadAsyncTaskListener {


    private String TAG = "GameCategoriesFragmentAdapter extends BaseAdapter implements IImageDownloadAsyncTaskListener";
    /**
     * Held as given, not copied; getCount treats a null list as zero rows.
     */
    private final List<CategoryModel> mCategoryList;
    private Context mContext;
    /**
     * May be null, in which case a row click opens the detail screen without sending an analytics
     * event.
     */
    Tracker mGaTracker;

    public GameCategoriesFragmentAdapter(Context context, List<CategoryModel> cList, Tracker tracker) {
    	mGaTracker = tracker;
        mContext = context;
        mCategoryList = cList;
        
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated and its child views looked up once; a recycled row gets them back
        // from its tag, which avoids findViewById on every scroll.
        if (convertView == null) {
            convertView = vi.inflate(R.layout.item_category, null);
            holder = new ViewHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.categoryName = (TextView) convertView.findViewById(R.id.categoryName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CategoryModel cModel = mCategoryList.get(position);

        if (holder.icon != null) {
            // Cleared first so that a recycled row does not keep showing the previous category's
            // icon while the new one loads.
            holder.icon.setImageDrawable(null);
            // The download the row's previous bind started is cancelled, so its late bitmap never
            // lands on the category the recycled row shows now.
            if (holder.iconTask != null) {
                holder.iconTask.cancel(false);
            }
            // A download starts only when both path and extension are non-empty; AssetUtils joins
            // them into the string the task fetches.
            if (cModel.image_extension != null && !cModel.image_extension.isEmpty()
                    && cModel.image_path != null && !cModel.image_path.isEmpty()) {

                holder.iconTask = (ImageDownloadAsyncTask) new ImageDownloadAsyncTask(this, holder).
                        execute(AssetUtils.getProperAssetString(cModel.image_path, cModel.image_extension));
            }
            // A bitmap already held in the model is shown at once; if a download was also started,
            // its finished bitmap is set over this one.
            if (cModel != null && cModel.icon != null) {
                holder.icon.setImageBitmap(cModel.icon);
            }
        }

        if (cModel != null && cModel.name != null) {
            holder.categoryName.setText(cModel.name);
        } else {
            holder.categoryName.setText("N/A");
        }
        
        
		// The listener is set again on every bind, replacing the old one, so a recycled row opens
		// the category it shows now. This anonymous subclass overrides ExListener's empty onClick,
		// and cModel here resolves to the field ExListener stores.
		convertView.setOnClickListener(new ExListener(cModel)
		{
			@Override
		    public void onClick(View v) {
				Bundle b;
				
				if (ApplicationDataContext.allowGA_CategoryList && mGaTracker != null)
				{
					mGaTracker.sendEvent("ui_action", "Page_Open", GAText.GA_PREFIX + "_20_B3_CatPressedls<" + cModel.name + ">", 1L);
				}
				
				
				// Requires the adapter's context to be a BaseSlidingFragmentActivity; any other
				// context makes the click throw ClassCastException.
				BaseSlidingFragmentActivity baseActivity = (BaseSlidingFragmentActivity) mContext;
				FragmentManager fm = baseActivity.getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// The detail fragment gets the category id and name under the keys CategoryID and
				// CategoryName.
				b = new Bundle();
				b.putString("CategoryID", this.cModel.categoryId);
				b.putString("CategoryName", this.cModel.name);
				CategoryDetailFragment cdFragment = new CategoryDetailFragment();
				
				int frameLayoutID = R.id.content_frame;
				
				if (!cdFragment.isAdded()) {
					cdFragment.setArguments(b);
					ft.add(frameLayoutID, cdFragment, "CategoryDetailFragment" + cModel.name);
				} else {
					ft.remove(cdFragment);
					cdFragment.setArguments(b);
					ft.add(frameLayoutID, cdFragment, "CategoryDetailFragment" + cModel.name);
				}
				// The back stack entry lets Back pop the detail fragment and return to the
				// category list.
				ft.addToBackStack("CategoryDetailFragment" + cModel.name);
				ft.commit();
		    	
		    }
		});

        return convertView;
    }

    @Override
    public int getCount() {
        return mCategoryList != null ? mCategoryList.size() : 0;
    }

    @Override
    public CategoryModel getItem(int position) {
        return mCategoryList != null ? mCategoryList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // ImageDownload asynctask events
	public void onImageDownloadAsyncTaskStart() {		
	}

	/**
	 * The tag is the ViewHolder passed to the task's constructor in getView.
	 */
	public void onImageDownloadAsyncTaskEnded(Bitmap result, Object tag) {
		((ViewHolder) tag).icon.setImageBitmap(result);
	}

	public void onImageDownloadAsyncTaskError(Exception e) {
		(new LogUtil()).error(TAG, e.getMessage());
	}

	/**
	 * Keeps the row's views together with the download started by its last bind, so the next bind
	 * can cancel it.
	 */
	private static class ViewHolder {
		ImageView icon;
        TextView categoryName;
        ImageDownloadAsyncTask iconTask;
	}
	
	/**
	 * Carries the model of one row; its own onClick does nothing, and getView subclasses it to add
	 * the click behaviour.
	 */
	private class ExListener implements android.view.View.OnClickListener
	{
		CategoryModel cModel;
		
		public ExListener(CategoryModel model)
		{
			cModel = model;
		}
		
		@Override
		public void onClick(View v) {			
		}
	}
}
