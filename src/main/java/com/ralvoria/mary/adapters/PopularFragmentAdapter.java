/*
 * Backs a list of games. Each row shows a game's icon, name, category, check-in count, a price
 * button and a five-star rating, and tapping the row or the button opens that game's detail screen
 * through ApplicationDataContext. getView inflates a row only when none is recycled and keeps the
 * row's child views in a ViewHolder stored as its tag. It then rebinds every field on each call,
 * so a reused row never keeps the previous game's text, stars or click targets. Icons load
 * asynchronously: each bind starts an ImageDownloadAsyncTask that carries the holder and reports
 * back to this adapter, which puts the bitmap on that holder's icon. In demo mode nothing is bound
 * and rows keep what their layout defines.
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

import java.util.ArrayList;
import java.util.List;

public class PopularFragmentAdapter extends BaseAdapter implements ImageDownloadAsyncTask.IImageDownloadAsyncTaskListener {

    /**
     * Tag passed to LogUtil when an icon download reports an error.
     */
    private String TAG = "PopularFragmentAdapter extends BaseAdapter implements IImageDownloadAsyncTaskListener";

    private Context mContext;
    private List<CategoryGamePayloadModel> mGameList;
    /**
     * When true, the constructor replaces the supplied list with placeholders and getView skips
     * all binding.
     */
    private boolean isDemo;

    /**
     * In demo mode the gameList argument is discarded and replaced with ten default-constructed
     * models, so getCount returns 10 whatever was passed. Otherwise the caller's list is kept as
     * passed, not copied.
     */
    public PopularFragmentAdapter(Context context, List<CategoryGamePayloadModel> gameList, boolean isDemo) {
        this.mContext = context;
        this.mGameList = gameList;
        this.isDemo = isDemo;
        if (isDemo) {
            mGameList = new ArrayList<CategoryGamePayloadModel>();
            for (int i = 0; i < 10; i++) {
                mGameList.add(new CategoryGamePayloadModel());
            }
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows rather than failing.
        return mGameList != null ? mGameList.size() : 0;
    }

    @Override
    public CategoryGamePayloadModel getItem(int position) {
        return mGameList != null ? mGameList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // The inflater is looked up from the context on every call.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only a fresh row is inflated and scanned with findViewById; a recycled row reuses the
        // holder in its tag, so the lookups run once per row view.
        if (convertView == null) {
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

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Demo rows are returned unbound, so in demo mode the placeholder models are never read
        // here.
        if (!isDemo) {
            CategoryGamePayloadModel game = mGameList.get(position);

            // Only star1 is checked; setStars then sets all five, so a layout that has point1 must
            // also have point2 to point5.
            if (viewHolder.star1 != null) {
                try {
                    // rating is text rounded to the nearest whole star, e.g. "3.5" gives 4 and
                    // "2.49" gives 2. A null rating, or text that does not parse as a number,
                    // shows zero stars.
                    float rating = game.rating != null ? Float.parseFloat(game.rating) : 0;
                    int starCount = Math.round(rating);
                    setStars(viewHolder, starCount);
                } catch (NumberFormatException e) {
                    setStars(viewHolder, 0);
                }
            }

            // The rank view shows the raw rating text, unrounded, e.g. "3.5" while the stars show
            // 4.
            if (viewHolder.rank != null) {
                viewHolder.rank.setText(game.rating);
            }

            if (viewHolder.icon != null) {
                // The old image is cleared first, so a recycled row shows no icon until its own
                // download finishes, and stays empty when the game has no icon assets.
                viewHolder.icon.setImageDrawable(null);
                // The download the row's previous bind started is cancelled, so its late bitmap
                // never lands on the game the recycled row shows now.
                if (viewHolder.iconTask != null) {
                    viewHolder.iconTask.cancel(false);
                }
                // Only the first icon asset is downloaded; AssetUtils turns it into the string
                // handed to execute.
                if (game.iconAssets != null && game.iconAssets.size() > 0) {
                    // The holder travels with the task and comes back in
                    // onImageDownloadAsyncTaskEnded; the task is stored in the holder so the next
                    // bind of this row can cancel it.
                    viewHolder.iconTask = (ImageDownloadAsyncTask) new ImageDownloadAsyncTask(PopularFragmentAdapter.this, viewHolder)
                            .execute(AssetUtils.getProperAssetString(game.iconAssets.get(0)));
                }
            }

            // These three views are set without null checks, so the layout must contain gameName,
            // gameCategory and checkinText.
            viewHolder.gameName.setText(game.appName);

            viewHolder.gameCategory.setText(game.categoryName);
            // The count and the KEY170 string are joined with one space, e.g. a count of 12 shows
            // as "12 " followed by that string.
            viewHolder.checkinText.setText(game.checkin_count + " " + mContext.getString(R.string.KEY170));

            if (viewHolder.priceButton != null) {
                // A missing, empty or "0" price shows the KEY174 string instead; any other text,
                // such as "1.99", is shown as given.
                if (game.priceFormatted != null && !game.priceFormatted.isEmpty() && !game.priceFormatted.equalsIgnoreCase("0")) {
                    viewHolder.priceButton.setText(game.priceFormatted);
                } else {
                    viewHolder.priceButton.setText(mContext.getString(R.string.KEY174));
                }

                // A new listener bound to this row's game is set on each bind, so a recycled
                // button opens the game it now shows. An ActivityNotFoundException from opening
                // the screen is caught and its stack trace printed.
                viewHolder.priceButton.setOnClickListener(new ExListener(game) {
                    public void onClick(View v) {
                        try {
                            ApplicationDataContext.openGameDetail(mContext, mModel.appId, mModel.appName);
                        } catch (ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                        }
                    }
                });
            }

            // The id and name are copied into final locals for the row's click listener, which
            // opens the same detail screen as the price button.
            final String idStr = game.appId;
            final String nameStr = game.appName;
            convertView.setClickable(true);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ApplicationDataContext.openGameDetail(mContext, idStr, nameStr);
                }
            });
        }
        // In demo mode the row comes back exactly as inflated.
        return convertView;
    }

    // Click listener carrying the game it was created for; subclasses override onClick.
    class ExListener implements View.OnClickListener {

        /**
         * The game captured when the listener was made; the override in getView reads its appId
         * and appName.
         */
        CategoryGamePayloadModel mModel;

        public ExListener(CategoryGamePayloadModel model) {
            mModel = model;
        }

        @Override
        public void onClick(View v) {
        }

    }

    /**
     * Fills the first setCount stars with icon_star_2_normal and leaves the rest as
     * icon_star_1_normal, e.g. 3 gives three filled and two empty. Any count outside 0 to 5, such
     * as 7 or -1, shows all five empty, like 0. It sets backgrounds, not image sources.
     */
    protected void setStars(ViewHolder holder, int setCount) {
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
        } else if (setCount == 3) {
            holder.star1.setBackgroundResource(R.drawable.icon_star_2_normal);
            holder.star2.setBackgroundResource(R.drawable.icon_star_2_normal);
            holder.star3.setBackgroundResource(R.drawable.icon_star_2_normal);
            holder.star4.setBackgroundResource(R.drawable.icon_star_1_normal);
            holder.star5.setBackgroundResource(R.drawable.icon_star_1_normal);
        } else if (setCount == 4) {
            holder.star1.setBackgroundResource(R.drawable.icon_star_2_normal);
            holder.star2.setBackgroundResource(R.drawable.icon_star_2_normal);
            holder.star3.setBackgroundResource(R.drawable.icon_star_2_normal);
            holder.star4.setBackgroundResource(R.drawable.icon_star_2_normal);
            holder.star5.setBackgroundResource(R.drawable.icon_star_1_normal);
        } else if (setCount == 5) {
            holder.star1.setBackgroundResource(R.drawable.icon_star_2_normal);
            holder.star2.setBackgroundResource(R.drawable.icon_star_2_normal);
            holder.star3.setBackgroundResource(R.drawable.icon_star_2_normal);
            holder.star4.setBackgroundResource(R.drawable.icon_star_2_normal);
            holder.star5.setBackgroundResource(R.drawable.icon_star_2_normal);
        } else {
            holder.star1.setBackgroundResource(R.drawable.icon_star_1_normal);
            holder.star2.setBackgroundResource(R.drawable.icon_star_1_normal);
            holder.star3.setBackgroundResource(R.drawable.icon_star_1_normal);
            holder.star4.setBackgroundResource(R.drawable.icon_star_1_normal);
            holder.star5.setBackgroundResource(R.drawable.icon_star_1_normal);
        }
    }

    /**
     * Holds a row's child views, found once when the row is inflated and kept as its tag, plus the
     * icon download last started for the row.
     */
    private static class ViewHolder {

        ImageView icon;

        TextView gameName;
        TextView gameCategory;
        TextView checkinText;
        Button priceButton;

        TextView rank;
        ImageView star1;
        ImageView star2;
        ImageView star3;
        ImageView star4;
        ImageView star5;
        /**
         * Null until the row's first icon download starts.
         */
        ImageDownloadAsyncTask iconTask;
    }

    /**
     * Nothing is done when a download starts.
     */
    @Override
    public void onImageDownloadAsyncTaskStart() {

    }

    /**
     * The holder is the one handed to the task's constructor in getView, so the bitmap goes to the
     * row that asked for it.
     */
    @Override
    public void onImageDownloadAsyncTaskEnded(Bitmap bitmap, Object holder) {
        ((ViewHolder) holder).icon.setImageBitmap(bitmap);
    }

    @Override
    public void onImageDownloadAsyncTaskError(Exception exception) {
        // Only the exception message is logged, under TAG, through a new LogUtil each time.
        new LogUtil().error(TAG, exception.getMessage());
    }

}
