/*
 * Binds check-in entries to rows that show an avatar, user name, time, place and an add-friend
 * button, reusing rows through a ViewHolder stored in the view tag. Each bind starts an avatar
 * download, and the task passes the holder back as its tag so the finished bitmap lands on that
 * row's ImageView. When constructed with isLoadNow true, the adapter drops the given list and
 * shows ten blank CheckinModel rows instead.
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
import android.widget.Toast;

import com.ralvoria.mary.R;
import com.ralvoria.mary.async.ImageDownloadAsyncTask;
import com.ralvoria.mary.models.CheckinModel;
import com.ralvoria.mary.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class GameDetailCheckInsAdapter extends BaseAdapter implements ImageDownloadAsyncTask.IImageDownloadAsyncTaskListener { 

	private String TAG = "GameDetailCheckInsAdapter extends BaseAdapter implements IImageDownloadAsyncTaskListener";
	private List<CheckinModel> mList;
    
	private Context mContext;
	private LayoutInflater mInflater;
    
    public GameDetailCheckInsAdapter(Context context, List<CheckinModel> list, boolean isLoadNow) {
            mContext = context;
            mList = list;
            // The inflater is fetched once here and reused by every getView call.
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            if (isLoadNow) {
            	// The ten fresh entries replace the list passed in, so getCount returns 10
            	// whatever the caller supplied.
            	mList = new ArrayList<CheckinModel>();
            	for (int i = 0; i < 10; i++) mList.add(new CheckinModel());
            }
    }
    
    @Override
    public int getCount() {
            // A null list yields zero rows.
            return (mList != null) ? mList.size() : 0;
    }
    
    @Override
    public CheckinModel getItem(int position) {
            return (mList != null) ? mList.get(position) : null;
    }
    
    @Override
    public long getItemId(int position) {
            return -1;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            
            // Inflation and the findViewById lookups happen only for a new row; recycled rows read
            // their holder back from the tag.
            if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_checkin_2, null);
                    holder = new ViewHolder();
                    holder.UserImage = (ImageView) convertView.findViewById(R.id.icon);
                    holder.UserName = (TextView) convertView.findViewById(R.id.userName);
                    holder.TimeLabel = (TextView) convertView.findViewById(R.id.timeLabel);
                    holder.PlaceLabel = (TextView) convertView.findViewById(R.id.placeLabel);
                    holder.AddAsFriendButton = (Button) convertView.findViewById(R.id.addAsFriend);
                    
                    convertView.setTag(holder);
            } else {
                    holder = (ViewHolder) convertView.getTag();
            }
            
            CheckinModel model = getItem(position);
            
            // Each field is set only when the layout has the matching view, so a layout missing
            // one of these ids still binds the rest.
            if (holder.UserName != null)
            	holder.UserName.setText(model.username);
            if (holder.TimeLabel != null)
            	holder.TimeLabel.setText(model.created_at);
            if (holder.PlaceLabel != null)
            	holder.PlaceLabel.setText(model.place);
            if (holder.AddAsFriendButton != null) {
            	// A new listener replaces the old one on every bind, so a recycled row never keeps
            	// a listener from an earlier position.
            	holder.AddAsFriendButton.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						Toast.makeText(mContext, "Not implemented yet.", Toast.LENGTH_SHORT).show();
					}
				});
            }
            
            if (holder.UserImage != null) {
            	// Cleared before the download so a recycled row shows no avatar from the previous
            	// check-in while the new one loads.
            	holder.UserImage.setImageDrawable(null);
            	// The download the row's previous bind started is cancelled, so its late bitmap
            	// never lands on the user the recycled row shows now.
            	if (holder.avatarTask != null)
            		holder.avatarTask.cancel(false);
            	// The task is stored in the holder so the next bind of this row can cancel it; the
            	// holder is also the tag handed back when the download ends.
            	holder.avatarTask = (ImageDownloadAsyncTask) new ImageDownloadAsyncTask(GameDetailCheckInsAdapter.this, holder).execute(model.avatar);
            }

            return convertView;
    }

    // ImageDownload asynctask events
	public void onImageDownloadAsyncTaskStart() {		
	}

	/**
	 * The tag is the ViewHolder that getView passed to the task.
	 */
	public void onImageDownloadAsyncTaskEnded(Bitmap result, Object tag) {
		((ViewHolder) tag).UserImage.setImageBitmap(result);
	}

	public void onImageDownloadAsyncTaskError(Exception e) {
		(new LogUtil()).error(TAG, e.getMessage());
	}
	
	/**
	 * Keeps the row's views together with the avatar download started by its last bind.
	 */
	private static class ViewHolder {
		ImageView UserImage;
		TextView UserName;
		TextView TimeLabel;
		TextView PlaceLabel;
		Button AddAsFriendButton;
		ImageDownloadAsyncTask avatarTask;
	}
}
