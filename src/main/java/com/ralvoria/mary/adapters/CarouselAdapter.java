/*
 * Feeds a carousel of game images that appears endless. getCount reports Integer.MAX_VALUE, and
 * getItem maps any position onto the game list by remainder. The constructor computes MIDDLE, a
 * position near the centre of that range that maps to the first game. Each row shows the game's
 * first small featured image and opens that game's detail screen when tapped.
 */
package com.ralvoria.mary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralvoria.mary.R;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.models.CategoryGamePayloadModel;

import java.util.List;

public class CarouselAdapter extends BaseAdapter
{
	private Context mContext;
	private List<CategoryGamePayloadModel> mGameList;
	
	public CarouselAdapter(Context context, List<CategoryGamePayloadModel> GameList)
	{
		this.mContext = context;
		this.mGameList = GameList;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The list must not be empty, since a remainder by zero throws ArithmeticException. With 4
		// games, HALF_MAX_VALUE is 1073741823 and the remainder is 3, so MIDDLE is 1073741820, a
		// multiple of 4, and getItem(MIDDLE) returns game 0.
		MIDDLE = HALF_MAX_VALUE - HALF_MAX_VALUE % this.mGameList.size();
	}
	
	private static class ViewHolder
	{
		ImageView image;
	}

	@Override
	public int getCount()
	{
		return Integer.MAX_VALUE;
	}

	@Override
	public CategoryGamePayloadModel getItem(int position)
	{
		// With 3 games, position 7 maps to 7 % 3 = 1, the second game.
		position = position % mGameList.size();
		return mGameList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_carousel, null);
			viewHolder = new ViewHolder();
			
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
	
			convertView.setTag(viewHolder);
		}else
			viewHolder = (ViewHolder) convertView.getTag();
		
		final CategoryGamePayloadModel boardGameModel = getItem(position);
		
		// A game without small assets (null or empty list) keeps the row's image as it is.
		if(boardGameModel.featuredAssetsSmall != null && !boardGameModel.featuredAssetsSmall.isEmpty() && boardGameModel.featuredAssetsSmall.get(0) != null)
		viewHolder.image.setImageBitmap(boardGameModel.featuredAssetsSmall.get(0).image);
		
		convertView.setClickable(true);
		// The id and name are copied into the listener at bind time, and the listener is replaced
		// on each bind, so a recycled row opens the game it now shows.
		convertView.setOnClickListener(new ExListener(boardGameModel.appId, boardGameModel.appName) {

			@Override
			public void onClick(View v) {
				ApplicationDataContext.openGameDetail(mContext, mGameId, mGameName);
			}
		});
		return convertView;
	}

	// inflater layout //
	LayoutInflater inflater;
	
	public final int HALF_MAX_VALUE = Integer.MAX_VALUE / 2;
	
	public final int MIDDLE;
	
	/**
	 * Carries a game id and name into an anonymous subclass, which overrides the empty onClick.
	 */
	class ExListener implements View.OnClickListener
	{
		public ExListener(String gameId, String gameName)
		{
			mGameId = gameId;
			mGameName = gameName;

		}

		String mGameId;
		String mGameName;

		@Override
		public void onClick(View v)
		{
		}
	}
}
