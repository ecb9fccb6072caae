/*
 * Binds a list of CategoryGamePayloadModel entries to list rows built from item_game_new_fragment,
 * and opens a game's detail screen when a row or its price button is tapped. getView reuses
 * recycled rows through a ViewHolder kept in the view's tag and fills in text, rating stars and
 * price. It also starts an ImageDownloadAsyncTask for the icon, with this adapter as listener and
 * the holder as state, and the download callback sets the bitmap on that holder's icon. Both taps
 * call ApplicationDataContext.openGameDetail with only the context, id and name, without any
 * tracker.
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

import com.ralvoria.mary.R;
import com.ralvoria.mary.async.ImageDownloadAsyncTask;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.models.CategoryGamePayloadModel;
import com.ralvoria.mary.utils.AssetUtils;
import com.ralvoria.mary.utils.LogUtil;

import java.util.List;

public class NewFragmentAdapter extends BaseAdapter 
implements ImageDownloadAsyncTask.IImageDownloadAsyncTaskListener
{
	/**
	 * Tag under which LogUtil records icon download errors.
	 */
	private String TAG = "NewFragmentAdapter extends BaseAdapter implements IImageDownloadAsyncTaskListener";
	/**
	 * Click listener that carries its game in mModel. Its own onClick does nothing, so getView
	 * overrides it anonymously and reads mModel there.
	 */
	class ExListener implements View.OnClickListener
	{
		CategoryGamePayloadModel mModel;

		public ExListener(CategoryGamePayloadModel model)
		{
			this.mModel = model;
		}

		@Override
		public void onClick(View v)
		{

		}
	}

    private Context mContext;
    /**
     * A null list makes getCount return 0, so the list never asks getView for a row. The caller
     * owns the list's contents.
     */
    private final List<CategoryGamePayloadModel> mGameList;

    public NewFragmentAdapter(Context ctx, List<CategoryGamePayloadModel> gameList) {
        this.mContext = ctx;
        this.mGameList = gameList;
    }	

    @Override
    public View getView(int pos, View inView, ViewGroup parent) 
    {
    	// The inflater is fetched on every call. Inflating with a null parent leaves the row
    	// root's layout params unresolved against the list.
    	LayoutInflater inflater = (LayoutInflater)mContext.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		
    	final ViewHolder holder;
    	// With no recycled row, a new one is inflated, and its children are looked up once and
    	// kept in a ViewHolder set as the tag. A recycled row gets its holder back from the tag
    	// instead.
    	if ( inView == null )
    	{
    		inView = inflater.inflate( R.layout.item_game_new_fragment, null );
    		holder = new ViewHolder();

    		holder.icon = (ImageView)inView.findViewById(R.id.icon);
			
			holder.gameName = (TextView)inView.findViewById(R.id.gameName);
			holder.gameCategory = (TextView)inView.findViewById(R.id.gameCategory);
			holder.checkinText = (TextView)inView.findViewById(R.id.checkinText);
			holder.priceButton = (Button)inView.findViewById(R.id.priceButton);
			holder.rank = (TextView)inView.findViewById(R.id.rank);
            holder.star1 = (ImageView)inView.findViewById(R.id.point1);
            holder.star2 = (ImageView)inView.findViewById(R.id.point2);
            holder.star3 = (ImageView)inView.findViewById(R.id.point3);
            holder.star4 = (ImageView)inView.findViewById(R.id.point4);
            holder.star5 = (ImageView)inView.findViewById(R.id.point5);

    		inView.setTag( holder );
    	}
    	else
    	{
    		holder = (ViewHolder) inView.getTag();
    	}
		
		final CategoryGamePayloadModel game = mGameList.get( pos );

		// Set rating star image
		if (holder.star1 != null) // just check one is enough
		{
			// The rating string is rounded to whole stars: "3.5" gives 4 and "2.4" gives 2.
			// A null rating or non-numeric text shows zero stars.
			try
			{
                int rating_rounded = game.rating != null ? Math.round( Float.parseFloat( game.rating ) ) : 0;
	            setStars( holder, rating_rounded );
			}
			catch ( NumberFormatException nfe )
			{
				setStars( holder, 0 );
		                
			}
		}
		// The rank view shows the raw rating text, such as "4.2", while the stars show the rounded
		// 4.
		if (holder.rank != null)
        	holder.rank.setText( game.rating );
		
		// Get Game Icon 
    	if ( holder.icon != null )
		{
    		// Clear the previous image first
			holder.icon.setImageDrawable( null );

			// The download the row's previous bind started is cancelled, so its late bitmap never
			// lands on the game the recycled row shows now.
			if ( holder.iconTask != null )
				holder.iconTask.cancel( false );

			// Only the first icon asset is fetched, after AssetUtils.getProperAssetString converts
			// it. With no assets the icon stays cleared.
			if ( game.iconAssets != null && game.iconAssets.size() > 0 )
				holder.iconTask = (ImageDownloadAsyncTask) new ImageDownloadAsyncTask( this, holder )
					.execute(AssetUtils.getProperAssetString(game.iconAssets.get(0)));			
		}
    	
		holder.gameName.setText( game.appName );
		holder.gameCategory.setText( game.categoryName );

		// Shows the count, a space and the KEY170 string, so a count of 7 shows "7 " followed by
		// that text.
		holder.checkinText.setText( game.checkin_count + " " + mContext.getString(R.string.KEY170) );

		if ( holder.priceButton != null )
		{
			// A null, empty or "0" price shows the KEY174 string. Any other text is shown as it
			// is.
			if ( game.priceFormatted != null && !game.priceFormatted.isEmpty()
					&& !game.priceFormatted.equalsIgnoreCase("0") )
			{
				holder.priceButton.setText( game.priceFormatted );
			}
			else
			{
				holder.priceButton.setText( mContext.getString(R.string.KEY174) );
			}
		}
		if (holder.priceButton != null)
		{
			// The listener is replaced on every bind, so a recycled row's button opens the game it
			// shows now. An ActivityNotFoundException is caught and printed.
			holder.priceButton.setOnClickListener(new ExListener(game)
			{
				public void onClick(View v)
				{
					try 
					{						    						
						ApplicationDataContext.openGameDetail(
								NewFragmentAdapter.this.mContext , mModel.appId,
								mModel.appName);
					} 
					catch (ActivityNotFoundException anfe) 
					{
						anfe.printStackTrace();
					}
				}
			});
		}
		
		// Id and name are copied into finals at bind time so the anonymous row listener can read
		// them.
		final String idStr = game.appId;
		final String nameStr = game.appName;
    	inView.setClickable(true);
    	inView.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
														
					ApplicationDataContext.openGameDetail( NewFragmentAdapter.this.mContext , idStr , nameStr );
				}
			});
    	
        return inView;
    }

    /**
     * Gives the first setCount stars icon_star_2_normal and the rest icon_star_1_normal, so 2
     * gives two of the first kind and three of the second. A count outside 0 to 5 looks the same
     * as 0. All five star views must be non-null, though getView checks only star1.
     */
    protected void setStars(ViewHolder holder, int setCount) {
        if(setCount==0)
        {
            holder.star1.setBackgroundResource(R.drawable.icon_star_1_normal);
            holder.star2.setBackgroundResource(R.drawable.icon_star_1_normal);
            holder.star3.setBackgroundResource(R.drawable.icon_star_1_normal);
            holder.star4.setBackgroundResource(R.drawable.icon_star_1_normal);
            holder.star5.setBackgroundResource(R.drawable.icon_star_1_normal);
        }
        else if(setCount==1)
        {
            holder.star1.setBackgroundResource(R.drawable.icon_star_2_normal);
            holder.star2.setBackgroundResource(R.drawable.icon_star_1_normal);
            holder.star3.setBackgroundResource(R.drawable.icon_star_1_normal);
            holder.star4.setBackgroundResource(R.drawable.icon_star_1_normal);
            holder.star5.setBackgroundResource(R.drawable.icon_star_1_normal);
        }
        else if(setCount==2)
        {
            holder.star1.setBackgroundResource(R.drawable.icon_star_2_normal);
            holder.star2.setBackgroundResource(R.drawable.icon_star_2_normal);
            holder.star3.setBackgroundResource(R.drawable.icon_star_1_normal);
            holder.star4.setBackgroundResource(R.drawable.icon_star_1_normal);
            holder.star5.setBackgroundResource(R.drawable.icon_star_1_normal);
        }
        else if(setCount==3)
        {
            holder.star1.setBackgroundResource(R.drawable.icon_star_2_normal);
            holder.star2.setBackgroundResource(R.drawable.icon_star_2_normal);
            holder.star3.setBackgroundResource(R.drawable.icon_star_2_normal);
            holder.star4.setBackgroundResource(R.drawable.icon_star_1_normal);
            holder.star5.setBackgroundResource(R.drawable.icon_star_1_normal);
        }
        else if(setCount==4)
        {
            holder.star1.setBackgroundResource(R.drawable.icon_star_2_normal);
            holder.star2.setBackgroundResource(R.drawable.icon_star_2_normal);
            holder.star3.setBackgroundResource(R.drawable.icon_star_2_normal);
            holder.star4.setBackgroundResource(R.drawable.icon_star_2_normal);
            holder.star5.setBackgroundResource(R.drawable.icon_star_1_normal);
        }
        else if(setCount==5)
        {
            holder.star1.setBackgroundResource(R.drawable.icon_star_2_normal);
            holder.star2.setBackgroundResource(R.drawable.icon_star_2_normal);
            holder.star3.setBackgroundResource(R.drawable.icon_star_2_normal);
            holder.star4.setBackgroundResource(R.drawable.icon_star_2_normal);
            holder.star5.setBackgroundResource(R.drawable.icon_star_2_normal);
        }else{
            holder.star1.setBackgroundResource(R.drawable.icon_star_1_normal);
            holder.star2.setBackgroundResource(R.drawable.icon_star_1_normal);
            holder.star3.setBackgroundResource(R.drawable.icon_star_1_normal);
            holder.star4.setBackgroundResource(R.drawable.icon_star_1_normal);
            holder.star5.setBackgroundResource(R.drawable.icon_star_1_normal);
        }
    }

    @Override
    public int getCount() 
    {
    	return (mGameList != null ? mGameList.size() : 0);
    }

    @Override
    public CategoryGamePayloadModel getItem(int position) 
    {
    	return (mGameList != null ? mGameList.get(position) : null);
    }

    @Override
    public long getItemId(int position) 
    {
    	// Every row reports id 0, whatever its position or appId.
    	return 0;
    }

	@Override
	public void onImageDownloadAsyncTaskStart() {	}

	/**
	 * The cast relies on the task handing back the ViewHolder given to its constructor in getView.
	 */
	@Override
	public void onImageDownloadAsyncTaskEnded(
			Bitmap result,
			Object appState) {
		
		((ViewHolder)appState).icon.setImageBitmap(result);
	}
	@Override
	public void onImageDownloadAsyncTaskError(Exception ex) {
		// Only the exception's message is logged, and the row's icon stays cleared.
		new LogUtil().error(TAG, ex.getMessage());
	}

	/**
	 * Cache of one row's child views, filled when the row is inflated. iconTask holds the latest
	 * download so the next bind can cancel it.
	 */
	private static class ViewHolder 
	{
		ImageView icon;
		TextView gameName;
		TextView gameCategory;
		TextView checkinText;
		TextView rank;
		Button priceButton;
        ImageView star1,star2,star3,star4,star5;
		ImageDownloadAsyncTask iconTask;
	}
	

}
