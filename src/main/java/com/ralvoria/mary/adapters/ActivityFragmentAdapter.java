/*
 * Binds a list of activity entries to rows of R.layout.item_activity for a list view. The
 * constructor keeps the context and list and fetches the layout inflater. In demo mode it replaces
 * the given list with ten blank ActivityModel entries. getView inflates a row once, caches its
 * child views in a ViewHolder stored as the view tag, and on every call refills those views from
 * the entry at that position. Tapping a row opens the game detail screen through
 * ApplicationDataContext with the entry's app id and name.
 */
package com.ralvoria.mary.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvoria.mary.R;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.models.ActivityModel;
import com.ralvoria.mary.utils.DateTimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class ActivityFragmentAdapter extends BaseAdapter
{
	private Context mContext;
	private List<ActivityModel> mActivityList;
	
	SimpleDateFormat formatter = new SimpleDateFormat(DateTimeUtils.dateFormatString);
	
	public ActivityFragmentAdapter(Context context, List<ActivityModel> ActivityList, boolean isDemo)
	{
		this.mContext = context;
		this.mActivityList = ActivityList;
		// The inflater is fetched once here and reused by every getView call through the field
		// declared at the end of the class.
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Demo mode discards the list passed in, so getCount is 10 whatever was given.
		if(isDemo)
		{
			mActivityList = new ArrayList<ActivityModel>();
			for(int i = 0; i<10; i++) mActivityList.add(new ActivityModel());
		}

	}
	
	/**
	 * Holds a row's child views so a recycled row skips the findViewById lookups. Any of them may
	 * be null if the layout lacks that id, which is why getView checks each one before use.
	 */
	private static class ViewHolder
	{
		ImageView activityIcon;
		ImageView userIcon;
		ImageView gameIcon;
		
		TextView detailLine1;
		TextView detailLine2;
		TextView userName;
		TextView timeLabel;
		
		ImageView userIcon2;
		TextView rateText;

	}

	@Override
	public int getCount()
	{
		// A null list counts as empty, so the list view asks for no rows and getView never reads
		// the list.
		return mActivityList != null ? mActivityList.size() : 0;
	}

	@Override
	public ActivityModel getItem(int position)
	{
		return mActivityList != null ? mActivityList.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.item_activity, parent, false);
			
			holder.activityIcon = (ImageView) convertView.findViewById(R.id.activityIcon);
			holder.userIcon = (ImageView) convertView.findViewById(R.id.userIcon);
			holder.gameIcon = (ImageView) convertView.findViewById(R.id.gameIcon);

			holder.detailLine1 = (TextView) convertView.findViewById(R.id.detailLine1);
			holder.detailLine2 = (TextView) convertView.findViewById(R.id.detailLine2);
			holder.userName = (TextView) convertView.findViewById(R.id.userName);
			holder.timeLabel = (TextView) convertView.findViewById(R.id.timeLabel);
			
			holder.userIcon2 = (ImageView) convertView.findViewById(R.id.userIcon2);
			holder.rateText = (TextView) convertView.findViewById(R.id.rateText);
			
			// The holder travels with the view, so a later call that receives this view as
			// convertView reads the holder back from the tag.
			convertView.setTag(holder);
		}else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		ActivityModel model = mActivityList.get(position);	
		
		// Visibility is set on every bind rather than only at inflation, so a recycled row always
		// shows all three icons.
		if(holder.gameIcon != null) holder.gameIcon.setVisibility(View.VISIBLE); //VISIBLE
		if(holder.userIcon != null) holder.userIcon.setVisibility(View.VISIBLE); //VISIBLE
		if(holder.userIcon2 != null) holder.userIcon2.setVisibility(View.VISIBLE); //VISIBLE

		if(holder.userName != null) holder.userName.setText(model.username);
		if(holder.detailLine1 != null) holder.detailLine1.setText(model.app_name);
		// The second line and the rate text get fixed values on each bind, so a recycled row keeps
		// nothing from the entry it showed before.
		if(holder.detailLine2 != null) holder.detailLine2.setText("");
		
		if(holder.activityIcon != null )
		{
			// The type is matched ignoring case, so "CheckIn" gets the location icon, "download"
			// gets the download icon, and any other value, such as "review", gets the bubble icon.
			if(model.activity_type.equalsIgnoreCase("checkin")) 
			{
				holder.activityIcon.setBackgroundResource(R.drawable.icon_location);
			}else if(model.activity_type.equalsIgnoreCase("download")) 
			{
				holder.activityIcon.setBackgroundResource(R.drawable.icon_download);
			}else 
			{
				holder.activityIcon.setBackgroundResource(R.drawable.icon_bubble);
			}
		}
		if(holder.rateText != null) holder.rateText.setText("0");
		
		if(holder.timeLabel != null) holder.timeLabel.setText(DateTimeUtils.calculateTimeAgoText(model.activity_date_timestamp));
		
		
		// Copied into final locals so the anonymous listener can capture them. The listener is
		// replaced on each bind, so a recycled row opens the game it now shows.
		final String idStr = model.app_id;
		final String appName = model.app_name;

		
		convertView.setClickable(true);
		convertView.setOnClickListener(
				new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						ApplicationDataContext.openGameDetail(mContext, idStr, appName);
					}
				});
		
		convertView.setTag(holder);
		
		return convertView;
	}

	// inflater layout //
	LayoutInflater inflater;
}
