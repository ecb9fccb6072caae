/*
 * Shows a list of games in rows of R.layout.item_game_popular_fragment, each with an icon, name,
 * category, check-in count, price button, rating text and five star images. getView inflates a row
 * once, caches its views in a ViewHolder kept as the view tag, and refills them on each bind. The
 * icon is fetched by an ImageDownloadAsyncTask that is handed the holder; through this adapter's
 * listener callbacks it sets the bitmap on that holder's icon. Both the row and its price button
 * open the game's detail screen, adding an analytics tracker and label when
 * ApplicationDataContext.allowGA_CategoryGamesList is set. In demo mode the list holds ten blank
 * entries and rows stay as inflated.
 */
package com.ralvoria.mary.adapters;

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

import java.util.ArrayList;
import java.util.List;

public class CategoryDetailFragmentAdapter extends BaseAdapter implements ImageDownloadAsyncTask.IImageDownloadAsyncTaskListener
{
	/**
	 * Used as the log tag when an icon download reports an error.
	 */
	private String TAG = "CategoryDetailFragmentAdapter extends BaseAdapter implements IImageDownloadAsyncTaskListener";
	
	private Context mContext;
	private List<CategoryGamePayloadModel> mGameList;
	private boolean isDemo;
	
	public CategoryDetailFragmentAdapter(Context context, List<CategoryGamePayloadModel> gameList, boolean isDemo, Tracker gaTracker)
	{
		this.mContext = context;
		this.mGaTracker = gaTracker;
		this.mGameList = gameList;
		this.isDemo = isDemo;

		// Demo mode replaces the list passed in, so getCount is 10. getView skips filling demo
		// rows, so these blank entries are never read.
		if(isDemo)
		{
			mGameList = new ArrayList<CategoryGamePayloadModel>();
			for(int i = 0 ; i < 10 ; i++) mGameList.add( new CategoryGamePayloadModel());
		}
	}


	private static class ViewHolder
	{
		ImageView icon;
		TextView gameName;
		TextView gameCategory;
		TextView checkinText;
		Button priceButton;
		TextView rank;
		
		ImageView star1, star2, star3, star4, star5;
		/**
		 * The download most recently started for this row, kept so the next bind of the recycled
		 * row can cancel it.
		 */
		ImageDownloadAsyncTask iconTask;
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty, so no rows are requested.
		return mGameList != null ? mGameList.size() : 0;
	}

	@Override
	public CategoryGamePayloadModel getItem(int position)
	{
		return mGameList != null ? mGameList.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The inflater is looked up on each call rather than kept in a field.
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			// With a null parent, the layout_ attributes on the layout's root are not applied to
			// the row.
			convertView = inflater.inflate(R.layout.item_game_popular_fragment, null);
			viewHolder = new ViewHolder();
			
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			
			viewHolder.gameName = (TextView) convertView.findViewById(R.id.gameName);
			viewHolder.gameCategory = (TextView) convertView.findViewById(R.id.gameCategory);
			viewHolder.checkinText = (TextView) convertView.findViewById(R.id.checkinText);
			viewHolder.priceButton = (Button) convertView.findViewById(R.id.priceButton);
			
			viewHolder.rank = (TextView) convertView.findViewById(R.id.rank);
			viewHolder.star1 = (ImageView) convertView.findViewById(R.id.point1);
			viewHolder.star2 = (ImageView) convertView.findViewById(R.id.point2);
			viewHolder.star3 = (ImageView) convertView.findViewById(R.id.point3);
			viewHolder.star4 = (ImageView) convertView.findViewById(R.id.point4);
			viewHolder.star5 = (ImageView) convertView.findViewById(R.id.point5);

			convertView.setTag(viewHolder);
		}else
			viewHolder = (ViewHolder) convertView.getTag();
		
		// Demo rows return right after the holder setup, so they show the layout as inflated.
		if(isDemo) return convertView;
		
		CategoryGamePayloadModel game = mGameList.get(position);
		
		// Only star1 is checked, yet setStars uses all five stars, so the layout must have all
		// five ids or none of them.
		if(viewHolder.star1 != null)
		{
			try
			{
				// The rating string is rounded to a whole star count: "3.5" gives 4 and "4.4"
				// gives 4. A null rating, or text that is not a number, shows zero stars.
				setStars(viewHolder, game.rating != null ? Math.round(Float.parseFloat(game.rating)) : 0);
				
			}catch(NumberFormatException ex)
			{
				setStars(viewHolder, 0);
			}
		}
		
		if(viewHolder.rank != null)
		{
			// The raw rating string appears here, so "3.5" shows as written while the stars show
			// 4.
			viewHolder.rank.setText(game.rating);
		}
		
		
		if(viewHolder.icon != null)
		{
			// The icon is cleared first, so the row shows no image rather than the previous game's
			// until the new download ends. A game without icon assets stays blank.
			viewHolder.icon.setImageDrawable(null);
			// The download the row's previous bind started is cancelled, so its late bitmap never
			// lands on the game the recycled row shows now.
			if(viewHolder.iconTask != null)
				viewHolder.iconTask.cancel(false);
			// Only the first icon asset is fetched, turned into a string by AssetUtils. The holder
			// passed to the task comes back in onImageDownloadAsyncTaskEnded.
			if(game.iconAssets != null && game.iconAssets.size() > 0)
				viewHolder.iconTask = (ImageDownloadAsyncTask) new ImageDownloadAsyncTask(this, viewHolder).execute(AssetUtils.getProperAssetString(game.iconAssets.get(0)));

		}

		// These four views are used without null checks, so the layout must provide them.
		viewHolder.gameName.setText(game.appName);
		viewHolder.gameCategory.setText(game.categoryName);
		// A checkin_count of 12 shows as 12, then a space, then the KEY170 string.
		viewHolder.checkinText.setText(game.checkin_count + " " + mContext.getString(R.string.KEY170));
		if(game.priceFormatted != null)
		{
			// A price such as "1.99" is shown as given. An empty string or "0" shows the KEY174
			// string instead.
			if(!game.priceFormatted.isEmpty() && ! game.priceFormatted.equalsIgnoreCase("0"))
				viewHolder.priceButton.setText(game.priceFormatted);
			else
				viewHolder.priceButton.setText(R.string.KEY174);
		}
		else
			// A null price shows no text, as on a newly made row.
			viewHolder.priceButton.setText(null);

		// The price listener is replaced on every bind, so a recycled row opens the game it now shows.
		viewHolder.priceButton.setOnClickListener(new ExListener(game) {
			
			@Override
			public void onClick(View v)
			{
				// With the flag set, the detail screen also gets the tracker and a label built
				// from GAText.GA_PREFIX and the app id; app id 42 ends the label with
				// _21_B3_GameChoicels<42>. Otherwise only the id and name are passed.
				if(ApplicationDataContext.allowGA_CategoryGamesList)
				{
					ApplicationDataContext.openGameDetail(mContext, mModel.appId, mModel.appName, mGaTracker, GAText.GA_PREFIX+"_21_B3_GameChoicels<"+mModel.appId+">");
				}else
					ApplicationDataContext.openGameDetail(mContext, mModel.appId, mModel.appName);

			}
		});

		// Captured as a final local for the anonymous listener, which, like the price button's, is
		// replaced on each bind.
		final CategoryGamePayloadModel game_final = game;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// The same choice as the price button makes, so tapping the row and tapping its
				// price behave alike.
				if(ApplicationDataContext.allowGA_CategoryGamesList)
				{
					ApplicationDataContext.openGameDetail(mContext, game_final.appId, game_final.appName,
							mGaTracker, GAText.GA_PREFIX+"_21_B3_GameChoicels<"+game_final.appId+">");
				 
				}else
					ApplicationDataContext.openGameDetail(mContext, game_final.appId, game_final.appName);
			}
		});

		return convertView;
	}

	/**
	 * Gives the first setCount stars icon_star_2_normal and the rest icon_star_1_normal, so 3
	 * gives three of the first kind and two of the second. A count outside 0 to 5, such as 7 from
	 * a rating of "7.2" or a negative one, shows all five as icon_star_1_normal. All five stars
	 * are set on each call, so a recycled row keeps none from its last game.
	 */
	protected void setStars(ViewHolder holder, int setCount)
	{
		if(setCount == 0) 
		{
			holder.star1.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star2.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star3.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star4.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star5.setBackgroundResource(R.drawable.icon_star_1_normal);
		}else if(setCount == 1)
		{
			holder.star1.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star2.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star3.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star4.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star5.setBackgroundResource(R.drawable.icon_star_1_normal);
		}else if(setCount == 2)
		{
			holder.star1.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star2.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star3.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star4.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star5.setBackgroundResource(R.drawable.icon_star_1_normal);
		}else if(setCount == 3)
		{
			holder.star1.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star2.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star3.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star4.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star5.setBackgroundResource(R.drawable.icon_star_1_normal);
		}else if(setCount == 4)
		{
			holder.star1.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star2.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star3.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star4.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star5.setBackgroundResource(R.drawable.icon_star_1_normal);
		}else if(setCount == 5)
		{
			holder.star1.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star2.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star3.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star4.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star5.setBackgroundResource(R.drawable.icon_star_2_normal);
		}else
		{
			holder.star1.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star2.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star3.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star4.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star5.setBackgroundResource(R.drawable.icon_star_1_normal);
		}
		
	}
	
	/**
	 * Holds the game present at bind time for an anonymous subclass, which overrides the empty
	 * onClick.
	 */
	class ExListener implements View.OnClickListener
	{
		CategoryGamePayloadModel mModel;

		public ExListener(CategoryGamePayloadModel model)
		{
			mModel = model;
		}

		@Override
		public void onClick(View v)
		{
		}
	}

	/**
	 * Nothing happens when a download starts, since getView has already cleared the icon.
	 */
	@Override
	public void onImageDownloadAsyncTaskStart()
	{
	}

	/**
	 * The holder is the one given to the task in getView, so the bitmap lands on the icon of the
	 * row that started the download.
	 */
	@Override
	public void onImageDownloadAsyncTaskEnded(Bitmap bitmap, Object holder)
	{
		((ViewHolder)holder).icon.setImageBitmap(bitmap);
	}

	@Override
	public void onImageDownloadAsyncTaskError(Exception exception)
	{
		// Errors are only logged, and the icon stays cleared.
		new LogUtil().error(TAG, exception.getMessage());
	}
	
	/**
	 * Passed to openGameDetail only when allowGA_CategoryGamesList is set.
	 */
	Tracker mGaTracker;
}
