/*
 * Turns a list of category games into list rows showing icon, name, category, check-in count, a
 * five-star rating and a price button. getView reuses recycled rows through a ViewHolder kept in
 * the row's tag and starts an ImageDownloadAsyncTask whose extra is that holder, so
 * onImageDownloadAsyncTaskEnded knows which icon to fill. Clicks on the row or the price button
 * open the game's detail screen; when ApplicationDataContext.allowGA_CategoryGamesList is set,
 * they pass the adapter's Tracker and a label built from the game id.
 */
package com.ralvoria.mary.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.Tracker;
import com.ralvoria.mary.R;
import com.ralvoria.mary.async.ImageDownloadAsyncTask;
import com.ralvoria.mary.constants.GAText;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.models.CategoryGamePayloadModel;
import com.ralvoria.mary.utils.AssetUtils;
import com.ralvoria.mary.utils.LogUtil;

import java.util.List;

public class ForMeFragmentAdapter extends BaseAdapter implements ImageDownloadAsyncTask.IImageDownloadAsyncTaskListener {

	private String TAG = "ForMeFragmentAdapter extends BaseAdapter implements IImageDownloadAsyncTaskListener";
	private Context mContext;
	private final List<CategoryGamePayloadModel> mGameList;
	/**
	 * Given to openGameDetail only on clicks made while allowGA_CategoryGamesList is set.
	 */
	Tracker mGaTracker;

	// Gets the context so it can be used later
	public ForMeFragmentAdapter(Context c, List<CategoryGamePayloadModel> gameList, Tracker gatracker) {
		mContext = c;
		mGameList = gameList;

		// Ga_Tracker for analytics
		mGaTracker = gatracker;

	}

	/**
	 * Binds one row and overwrites every field it shows, since a recycled row still holds the
	 * previous game's values.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// holder pattern
		ViewHolder viewHolder;
		// A new row is inflated and its views are looked up once; the holder saved in the tag lets
		// later binds skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_game_forme_fragment,
					null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.gameName = (TextView) convertView
					.findViewById(R.id.gameName);
			viewHolder.gameCategory = (TextView) convertView
					.findViewById(R.id.gameCategory);
			viewHolder.checkinText = (TextView) convertView
					.findViewById(R.id.checkinText);
			viewHolder.priceButton = (Button) convertView.findViewById(R.id.priceButton);
			viewHolder.rank = (TextView) convertView.findViewById(R.id.rank);
			viewHolder.star1 = (ImageView) convertView.findViewById(R.id.point1);
			viewHolder.star2 = (ImageView) convertView.findViewById(R.id.point2);
			viewHolder.star3 = (ImageView) convertView.findViewById(R.id.point3);
			viewHolder.star4 = (ImageView) convertView.findViewById(R.id.point4);
			viewHolder.star5 = (ImageView) convertView.findViewById(R.id.point5);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Safe without a null check on the list, because getCount reports 0 for a null list and no
		// position is asked for.
		final CategoryGamePayloadModel game = mGameList.get(position);

		// stars
		if (viewHolder.star1 != null) {
			try {
				// The rating string is rounded to the nearest whole star, so "4.5" gives 5 and
				// "1.2" gives 1. A null rating, or text that is not a number, shows zero stars.
				int starCount = game.rating != null ? Math.round(Float.parseFloat(game.rating)) : 0;
				setStars(viewHolder, starCount);
			} catch (NumberFormatException e) {
				setStars(viewHolder, 0);
			}

		}

		if (viewHolder.rank != null) {
			// The raw rating text is shown as well, so "4.5" appears here while the stars show 5.
			viewHolder.rank.setText(game.rating);
		}
		// icon
		if (viewHolder.icon != null) {

			// Clearing the icon stops a recycled row from keeping the earlier game's icon,
			// including when this game has no icon asset to download.
			viewHolder.icon.setImageDrawable(null);

			// The download the row's previous bind started is cancelled, so its late bitmap never
			// lands on the game the recycled row shows now.
			if (viewHolder.iconTask != null) {
				viewHolder.iconTask.cancel(false);
			}

			// Only the first icon asset is downloaded; the task is stored in the holder so the
			// next bind can cancel it.
			if (game.iconAssets != null && game.iconAssets.size() > 0) {
				viewHolder.iconTask = (ImageDownloadAsyncTask) new ImageDownloadAsyncTask(this, viewHolder).execute(AssetUtils.getProperAssetString(game.iconAssets.get(0)));
			}
		}

		// 3 text labels
		viewHolder.gameName.setText(game.appName);
		viewHolder.gameCategory.setText(game.categoryName);

		// The count is joined to the KEY170 string with a space, so a count of 12 gives "12 "
		// followed by that string.
		viewHolder.checkinText.setText(game.checkin_count + " " +  this.mContext.getString(R.string.KEY170));

		if (viewHolder.priceButton != null) 
		{
			// show the price, or the free label when there is none
			if (game.priceFormatted != null && !game.priceFormatted.isEmpty() && !game.priceFormatted.equalsIgnoreCase("0")) 
			{
				viewHolder.priceButton.setText(game.priceFormatted);
			}
			else 
			{
				// Reached for a null, empty or "0" price.
				viewHolder.priceButton.setText(this.mContext.getString(R.string.KEY174));
			}



			// ExListener carries this bind's game, so the click below uses mModel, the game the
			// row shows now; a fresh listener is set on each bind.
			viewHolder.priceButton.setOnClickListener(new ExListener(game) {
				@Override
				public void onClick(View v) {
					try {
						// Tracking
						if (ApplicationDataContext.allowGA_CategoryGamesList) 
						{
							
							// The tracking flag is read at click time, not bind time. For app id
							// "42" the label is GA_PREFIX followed by "_23_B3_GameChoicels<42>".
							ApplicationDataContext.openGameDetail(mContext, mModel.appId, mModel.appName, mGaTracker , GAText.GA_PREFIX + "_23_B3_GameChoicels<" + mModel.appId + ">" );
						} else 
						{
							ApplicationDataContext.openGameDetail(mContext, mModel.appId, mModel.appName);
						}
					} catch (ActivityNotFoundException anfe) {
						anfe.printStackTrace();
					}
				}
			});
		}

		// Final copies let the row listener keep this bind's id and name.
		final String idStr = game.appId;
		final String nameStr = game.appName;

		convertView.setClickable(true);
		// Same choice as the price button: with tracking allowed the tracker and id label go
		// along, otherwise only id and name are passed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tracking
				if (ApplicationDataContext.allowGA_CategoryGamesList) 
				{
					
					ApplicationDataContext.openGameDetail(mContext, idStr, nameStr, mGaTracker , GAText.GA_PREFIX + "_23_B3_GameChoicels<" + idStr + ">" );
				} else 
				{
					ApplicationDataContext.openGameDetail(mContext, idStr, nameStr);
				}
				

			}

		});

		return convertView;

	}

	/**
	 * Lights the first setCount stars with icon_star_2_normal and leaves the rest as
	 * icon_star_1_normal; a count of 2 fills star1 and star2 only. Counts below 0 or above 5 use
	 * the last branch, with no filled star. The five star views are used without null checks.
	 */
	protected void setStars(ViewHolder holder, final int setCount) {
		
		if (setCount == 0) {
			holder.star1.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star2.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star3.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star4.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star5.setBackgroundResource(R.drawable.icon_star_1_normal);
		} else if (setCount == 1) {
			holder.star1.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star2.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star3.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star4.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star5.setBackgroundResource(R.drawable.icon_star_1_normal);
		} else if (setCount == 2) {
			holder.star1.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star2.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star3.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star4.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star5.setBackgroundResource(R.drawable.icon_star_1_normal);
		}
		else if (setCount == 3) {
			holder.star1.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star2.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star3.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star4.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star5.setBackgroundResource(R.drawable.icon_star_1_normal);
		}			
		else if (setCount == 4) {
			holder.star1.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star2.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star3.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star4.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star5.setBackgroundResource(R.drawable.icon_star_1_normal);
		}
		else if (setCount == 5) {
			holder.star1.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star2.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star3.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star4.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star5.setBackgroundResource(R.drawable.icon_star_2_normal);
		}
		else {
			holder.star1.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star2.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star3.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star4.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star5.setBackgroundResource(R.drawable.icon_star_1_normal);
		}
	}

	/**
	 * Caches the row's views; iconTask is the download from the latest bind, kept so it can be
	 * cancelled when the row is reused.
	 */
	private static class ViewHolder {
		ImageView icon;
		ImageView star1;
		ImageView star2;
		ImageView star3;
		ImageView star4;
		ImageView star5;
		TextView rank;
		TextView gameName;
		TextView gameCategory;
		TextView checkinText;
		Button priceButton;
		ImageDownloadAsyncTask iconTask;
	}

	/**
	 * A null list reads as empty.
	 */
	@Override
	public int getCount() {
		if (mGameList != null) {
			return mGameList.size();
		} else {
			return 0;
		}
	}

	@Override
	public CategoryGamePayloadModel getItem(int position) {
		if (mGameList != null) {
			return mGameList.get(position);
		} else {
			return null;
		}

	}

	/**
	 * Returns 0 for every position, so item ids cannot tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Its onClick is empty; it only hands a game to the anonymous subclass in getView that
	 * supplies the click handling.
	 */
	class ExListener implements View.OnClickListener {
		CategoryGamePayloadModel mModel;

		public ExListener(CategoryGamePayloadModel model) {
			mModel = model;
		}

		@Override
		public void onClick(View v) {
		}
	}

	@Override
	public void onImageDownloadAsyncTaskStart() {
		// intentionally empty
	}

	/**
	 * extra is the ViewHolder passed to the task in getView, so the bitmap lands in that holder's
	 * icon.
	 */
	@Override
	public void onImageDownloadAsyncTaskEnded(Bitmap b, Object extra) {

		((ViewHolder) extra).icon.setImageBitmap(b);
	}

	/**
	 * Logs the exception's message under TAG through a new LogUtil made for each call.
	 */
	@Override
	public void onImageDownloadAsyncTaskError(Exception e) {
		LogUtil log = new LogUtil();
		log.error(TAG, e.getMessage());
	}
}
