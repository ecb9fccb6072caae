/*
 * Turns a list of check-in records into rows of a list view, each showing a game's icon, name,
 * category, a five-star rating, the check-in time and a price button. getView reuses recycled rows
 * through a ViewHolder kept in the row's tag, fills the text and stars at once, and starts an
 * ImageDownloadAsyncTask for the icon. The task gets the holder as its extra and hands it back to
 * onImageDownloadAsyncTaskEnded, which puts the bitmap into that holder's icon. Tapping either the
 * row or the price button calls ApplicationDataContext.openGameDetail with the game's id and name.
 */
package com.ralvoria.mary.adapters;

import android.annotation.SuppressLint;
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

import com.ralvoria.mary.R;
import com.ralvoria.mary.async.ImageDownloadAsyncTask;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.models.CheckinsMenuPayloadModel;
import com.ralvoria.mary.utils.AssetUtils;
import com.ralvoria.mary.utils.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class CheckinsFragmentAdapter extends BaseAdapter implements ImageDownloadAsyncTask.IImageDownloadAsyncTaskListener{

	/**
	 * checkinDateFormat reads checkin_date in the form "yyyy-MM-dd HH:mm:ss". displayDateFormat
	 * writes it as day, short month name and 24-hour time, using the default locale's month names.
	 */
	SimpleDateFormat checkinDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd-MMM HH:mm");
	
	private Context mContext;
	/**
	 * Holds the caller's own list, not a copy, so changes the caller makes appear once
	 * notifyDataSetChanged redraws the list; in demo mode it is a private list instead.
	 */
	private List<CheckinsMenuPayloadModel> mCheckinList;

	private String TAG = "CheckinsFragmentAdapter extends BaseAdapter implements IImageDownloadAsyncTaskListener";

	// Gets the context so it can be used later
	public CheckinsFragmentAdapter(Context c, List<CheckinsMenuPayloadModel> list, boolean isDemoAdapter) {
		mContext = c;
		mCheckinList = list;

		// In demo mode the list passed in is ignored and replaced by ten default-constructed
		// models, so the view shows ten rows whatever the caller supplied.
		if (isDemoAdapter) {
			mCheckinList = new ArrayList<CheckinsMenuPayloadModel>();
			for (int i = 0; i < 10; i++) {
				mCheckinList.add(new CheckinsMenuPayloadModel());
			}
		}

	}

	/**
	 * Binds one row: it reuses or inflates the row view, then overwrites every field the holder
	 * carries, because a recycled row still shows the values of the game it showed before.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// holder pattern
		ViewHolder viewHolder;
		// A new row is inflated and its child views are looked up once; the holder is then saved
		// in the tag so later binds of this row skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_game_checkin_fragment,
					null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.gameName = (TextView) convertView.findViewById(R.id.gameName);
			viewHolder.gameCategory = (TextView) convertView.findViewById(R.id.gameCategory);
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.dateText);
			viewHolder.priceButton = (Button) convertView.findViewById(R.id.priceButton);
			viewHolder.rank = (TextView) convertView.findViewById(R.id.rank);
			viewHolder.placeLabel = (TextView) convertView.findViewById(R.id.placeLabel);
			viewHolder.timeLabel = (TextView) convertView.findViewById(R.id.timeLabel);
			viewHolder.rightButton = (Button) convertView.findViewById(R.id.rightButton);
			viewHolder.star1 = (ImageView) convertView.findViewById(R.id.point1);
			viewHolder.star2 = (ImageView) convertView.findViewById(R.id.point2);
			viewHolder.star3 = (ImageView) convertView.findViewById(R.id.point3);
			viewHolder.star4 = (ImageView) convertView.findViewById(R.id.point4);
			viewHolder.star5 = (ImageView) convertView.findViewById(R.id.point5);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// No null check is needed here: getCount returns 0 for a null list, so the list view asks
		// for no position.
		final CheckinsMenuPayloadModel model = this.mCheckinList.get(position);
		

		// stars
		if (viewHolder.star1 != null) {
			try {
				// The rating string is rounded to the nearest whole star, so "3.5" gives 4 and
				// "2.4" gives 2. A null rating, or text that is not a number, shows zero stars.
				int starCount = model.rating != null ? Math.round(Float.parseFloat(model.rating)) : 0;
				setStars(viewHolder, starCount);
			} catch (NumberFormatException e) {
				setStars(viewHolder, 0);
			}

		}

		if (viewHolder.rank != null) {
			// The rank label shows the raw rating text, so "3.5" reads as 3.5 here while the stars
			// above show 4.
			viewHolder.rank.setText(model.rating);
		}
		// icon
		if (viewHolder.icon != null) {

			// Clearing the icon first stops the recycled row from showing the previous game's icon
			// while the new download runs, or at all when this game has no icon asset.
			viewHolder.icon.setImageDrawable(null);

			// The download the row's previous bind started is cancelled, so its late bitmap never
			// lands on the game the recycled row shows now.
			if (viewHolder.iconTask != null) {
				viewHolder.iconTask.cancel(false);
			}

			// Only the first icon asset is fetched. The holder goes in as the task's extra, and
			// the task is kept in the holder so the next bind of this row can cancel it.
			if (model.asset_icon != null && model.asset_icon.size() > 0) {

				viewHolder.iconTask = (ImageDownloadAsyncTask) new ImageDownloadAsyncTask(this, viewHolder).execute(AssetUtils.getProperAssetString(model.asset_icon.get(0)));
			}
		}

		// 3 text labels
		viewHolder.gameName.setText(model.app_name);
		viewHolder.gameCategory.setText(model.category_name);
		
		Date tDate;
		// If the date cannot be parsed, dateText is emptied.
		try {
			tDate = checkinDateFormat.parse(model.checkin_date);
			
			String tTime = displayDateFormat.format(tDate); 
			
			viewHolder.dateText.setText(tTime);
		} catch (ParseException e) {
			e.printStackTrace();
			viewHolder.dateText.setText("");
		}
		

		// The price button is optional in the layout, so both its text and its listener are set
		// only when it exists.
		if (viewHolder.priceButton != null) 
		{
			// show the price, or the free label when there is none
			if (model.priceFormatted != null && !model.priceFormatted.isEmpty() && !model.priceFormatted.equalsIgnoreCase("0")) 
			{
				viewHolder.priceButton.setText(model.priceFormatted);
			}
			else 
			{
				// This branch also covers an empty string and "0", not only a null price.
				viewHolder.priceButton.setText(this.mContext.getString(R.string.KEY174));
			}



			// ExListener stores this bind's model, so the onClick below reads mModel, the game
			// shown now. A new listener replaces the old one on every bind. A missing detail
			// activity is printed, not thrown.
			viewHolder.priceButton.setOnClickListener(new ExListener(model) {
				@Override
				public void onClick(View v) {
					try {
						ApplicationDataContext.openGameDetail(mContext, mModel.app_id, mModel.app_name);
					} catch (ActivityNotFoundException anfe) {
						anfe.printStackTrace();
					}
				}
			});
		}

		// The id and name are copied into finals so the row listener keeps the values of this
		// bind.
		final String idStr = model.app_id;
		final String nameStr = model.app_name;

		convertView.setClickable(true);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApplicationDataContext.openGameDetail(mContext, idStr, nameStr);
			}

		});

		return convertView;

	}

	/**
	 * Fills the first setCount stars with icon_star_2_normal and the rest with icon_star_1_normal;
	 * for 3, star1 to star3 are filled and star4 and star5 are not. Any count outside 0 to 5, such
	 * as 6 from a rating of "6.0" or a negative one, reaches the last branch and shows no filled
	 * star. All five stars are used without checks, and getView calls this only when star1 exists.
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
	 * Caches the row's child views; iconTask remembers the download the last bind started so the
	 * next bind can cancel it.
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
		TextView dateText;
		Button priceButton;
		TextView placeLabel;
		TextView timeLabel;
		Button rightButton;
		ImageDownloadAsyncTask iconTask;
	}

	/**
	 * A null list counts as empty, which also keeps getView from ever running on it.
	 */
	@Override
	public int getCount() {
		if (mCheckinList != null) {
			return mCheckinList.size();
		} else {
			return 0;
		}
	}

	@Override
	public CheckinsMenuPayloadModel getItem(int position) {
		if (mCheckinList != null) {
			return mCheckinList.get(position);
		} else {
			return null;
		}

	}

	/**
	 * Every position reports id 0, so ids do not tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Its own onClick does nothing; it exists to carry a model into the anonymous subclass in
	 * getView, which supplies the click behaviour.
	 */
	class ExListener implements View.OnClickListener {
		CheckinsMenuPayloadModel mModel;

		public ExListener(CheckinsMenuPayloadModel model) {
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
	 * extra is the ViewHolder given to the task's constructor in getView, so the bitmap goes to
	 * that holder's icon.
	 */
	@Override
	public void onImageDownloadAsyncTaskEnded(Bitmap b, Object extra) {

		((ViewHolder) extra).icon.setImageBitmap(b);
	}

	/**
	 * The exception's message is logged under TAG through a new LogUtil made for each error.
	 */
	@Override
	public void onImageDownloadAsyncTaskError(Exception e) {
		LogUtil log = new LogUtil();
		log.error(TAG, e.getMessage());
	}

}
