/*
 * Binds review entries to rows that show an avatar, user name, time-ago label, comment text and a
 * five-star rating. Rows are reused through a ViewHolder kept in the view tag, so each bind resets
 * every field, because a recycled row still carries the previous review's stars, time and avatar.
 * Avatar downloads run on each bind and report back through onImageDownloadAsyncTaskEnded with the
 * holder as tag. With isLoadNow true, the given list is replaced by ten blank ReviewModel entries.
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

import com.ralvoria.mary.R;
import com.ralvoria.mary.async.ImageDownloadAsyncTask;
import com.ralvoria.mary.models.ReviewModel;
import com.ralvoria.mary.utils.DateTimeUtils;
import com.ralvoria.mary.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class GameDetailCommentsAdapter extends BaseAdapter implements ImageDownloadAsyncTask.IImageDownloadAsyncTaskListener{

	private String TAG = "GameDetailCommentsAdapter extends BaseAdapter implements IImageDownloadAsyncTaskListener";
    private List<ReviewModel> mList;
    
    private Context mContext;
    private LayoutInflater mInflater;
    
    public GameDetailCommentsAdapter(Context context, List<ReviewModel> list, boolean isLoadNow) {
    		mContext = context;
            mList = list;
            // The inflater is fetched once here and reused by every getView call.
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            if (isLoadNow) {
            	mList = new ArrayList<ReviewModel>();
            	for (int i = 0; i < 10; i++) mList.add(new ReviewModel());
            }
    }
    
    @Override
    public int getCount() {
            // A null list yields zero rows.
            return (mList != null) ? mList.size() : 0;
    }
    
    @Override
    public ReviewModel getItem(int position) {
            return (mList != null) ? mList.get(position) : null;
    }
    
    @Override
    public long getItemId(int position) {
            return -1;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            
            // Inflation and all view lookups, including the five star images, happen only for a
            // new row; recycled rows read the holder back from the tag.
            if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_comment, null);
                    holder = new ViewHolder();
                    
                    holder.UserImage = (ImageView) convertView.findViewById(R.id.userImage);
                    holder.UserName = (TextView) convertView.findViewById(R.id.userName);
                    holder.CommentTime = (TextView) convertView.findViewById(R.id.commentTime);
                    holder.AddAsFriend = (Button) convertView.findViewById(R.id.addAsFriend);
                    
                    holder.RatingBarPoint1 = (ImageView) convertView.findViewById(R.id.point1);
                    holder.RatingBarPoint2 = (ImageView) convertView.findViewById(R.id.point2);
                    holder.RatingBarPoint3 = (ImageView) convertView.findViewById(R.id.point3);
                    holder.RatingBarPoint4 = (ImageView) convertView.findViewById(R.id.point4);
                    holder.RatingBarPoint5 = (ImageView) convertView.findViewById(R.id.point5);
                    
                    holder.Comment = (TextView) convertView.findViewById(R.id.commentText);
                    
                    convertView.setTag(holder);
            } else {
                    holder = (ViewHolder) convertView.getTag();
            }
            
            ReviewModel model = getItem(position);
            
            // Labels are set only when the layout has the matching view.
            if (holder.UserName != null)
            	holder.UserName.setText(model.username);
            // created_at only decides whether the label is set; without it the label is emptied.
            // The text itself comes from created_at_timestamp, shown as time-ago text.
            if (holder.CommentTime != null && model.created_at != null && !model.created_at.isEmpty() )
    		{
    			holder.CommentTime.setText(DateTimeUtils.calculateTimeAgoText( model.created_at_timestamp));
    		}
            else if (holder.CommentTime != null)
            	holder.CommentTime.setText("");
            if (holder.Comment != null)
            	holder.Comment.setText(model.comment);
            if (holder.AddAsFriend != null) {
            	// The listener is replaced on every bind, so a recycled row keeps none from an
            	// earlier position.
            	holder.AddAsFriend.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
					}
				});
            }
            // Only the first star is checked, so a layout that has point1 must also have point2 to
            // point5, or the calls below throw NullPointerException.
            if (holder.RatingBarPoint1 != null) {
            	// All five stars are reset to the unfilled drawable first, because a recycled row
            	// may still show the previous review's filled stars.
            	holder.RatingBarPoint1.setBackgroundResource(R.drawable.icon_star_1_normal);
            	holder.RatingBarPoint2.setBackgroundResource(R.drawable.icon_star_1_normal);
            	holder.RatingBarPoint3.setBackgroundResource(R.drawable.icon_star_1_normal);
            	holder.RatingBarPoint4.setBackgroundResource(R.drawable.icon_star_1_normal);
            	holder.RatingBarPoint5.setBackgroundResource(R.drawable.icon_star_1_normal);
            	int rating = 0;
            	// A null or non-numeric rating throws here; the exception is logged and rating
            	// stays 0, so all five stars remain unfilled.
            	try {
            		rating = Integer.parseInt(model.rating);
            	} catch (Exception e) {
            		(new LogUtil()).error(TAG + " getView(int position, View convertView, ViewGroup parent)", "Number format exception on rating");
            	}
            	// The number of filled stars equals the rating clamped to 0 to 5: "3" fills stars
            	// 1 to 3 and leaves 4 and 5 unfilled, "7" fills all five, and "-2" fills none.
            	if (rating > 0) holder.RatingBarPoint1.setBackgroundResource(R.drawable.icon_star_2_normal);
            	if (rating > 1) holder.RatingBarPoint2.setBackgroundResource(R.drawable.icon_star_2_normal);
            	if (rating > 2) holder.RatingBarPoint3.setBackgroundResource(R.drawable.icon_star_2_normal);
            	if (rating > 3) holder.RatingBarPoint4.setBackgroundResource(R.drawable.icon_star_2_normal);
            	if (rating > 4) holder.RatingBarPoint5.setBackgroundResource(R.drawable.icon_star_2_normal);
            }
            
            if (holder.UserImage != null) {
            	// Cleared first so a recycled row shows no avatar from the previous review.
            	holder.UserImage.setImageDrawable(null);
            	// The download the row's previous bind started is cancelled, so its late bitmap
            	// never lands on the review the recycled row shows now.
            	if (holder.avatarTask != null)
            		holder.avatarTask.cancel(false);
            	// With no avatar URL no download starts, and the row stays without an image after
            	// the clear above.
            	if (model.avatar != null)
            		holder.avatarTask = (ImageDownloadAsyncTask) new ImageDownloadAsyncTask(GameDetailCommentsAdapter.this, holder).execute(model.avatar);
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

	/**
	 * Only the exception message is logged; the avatar view stays empty after the clear in
	 * getView.
	 */
	public void onImageDownloadAsyncTaskError(Exception e) {
		(new LogUtil()).error(TAG, e.getMessage());
	}
	
	/**
	 * Keeps the row's views, including the five star images, together with the avatar download
	 * started by its last bind.
	 */
	private static class ViewHolder {
		ImageView UserImage;
		TextView UserName;
		TextView CommentTime;
		Button AddAsFriend;
		ImageView RatingBarPoint1;
		ImageView RatingBarPoint2;
		ImageView RatingBarPoint3;
		ImageView RatingBarPoint4;
		ImageView RatingBarPoint5;
		TextView Comment;
		ImageDownloadAsyncTask avatarTask;
	}
}
