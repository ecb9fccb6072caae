/*
 * Feeds a grid of six fixed rank cells. Each cell pairs a badge image with one or two string
 * resources chosen by position. It also shows a color marker that compares the cell's position
 * with the current user's rank from ApplicationUserContext. No data list is held; every cell's
 * content comes from its position alone.
 */
package com.ralvoria.mary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvoria.mary.R;
import com.ralvoria.mary.context.ApplicationUserContext;

public class RankingsGridAdapter extends BaseAdapter {

    Context context;

    public RankingsGridAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // The grid always has six cells, positions 0 to 5, matching the cases in getView.
        return 6;
    }

    @Override
    public Object getItem(int position) {
        // Cells carry no model object, so every item is null and every id is 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView = convertView;

        // A cell is inflated only when no convertView is passed in. Its content is bound on every
        // call, so a recycled cell shows its new position.
        if (convertView == null) {
            gridView = inflater.inflate(R.layout.ranking_fragment_level_grid_item_layout, null);
        }

        // Child views are looked up on every call, as there is no view holder.
        TextView text1 = (TextView) gridView.findViewById(R.id.rank_item_text_val1);
        TextView text2 = (TextView) gridView.findViewById(R.id.rank_item_text_val2);
        ImageView image = (ImageView) gridView.findViewById(R.id.rank_item_image);
        // With a user rank of 2, cells 0 and 1 are marked green, cell 2 orange and cells 3 to 5
        // gray. A rank of 6 or more marks every cell green, and a negative rank marks every cell
        // gray. The rank is read from getUserData again for each comparison.
        ImageView colorImage = (ImageView) gridView.findViewById(R.id.rank_item_color_image);

        // set the color marker for the rank relative to the user's own rank
        if(position < ApplicationUserContext.getUserData().rank)
            colorImage.setImageResource(R.drawable.rank_green);
        else if(position > ApplicationUserContext.getUserData().rank)
            colorImage.setImageResource(R.drawable.rank_gray);
        else
            colorImage.setImageResource(R.drawable.rank_orange);

        // Position 0 has no second text, so its text2 is emptied.
        switch(position) {
            // Each case sets both texts and the badge, since a recycled cell would otherwise keep
            // the previous position's values.
            case 0:
                text1.setText(context.getResources().getString(R.string.KEY183));
                text2.setText("");
                image.setImageResource(R.drawable.bdg_m_0);
                break;
            case 1:
                text1.setText(context.getResources().getString(R.string.KEY184));
                text2.setText(context.getResources().getString(R.string.KEY194));
                image.setImageResource(R.drawable.bdg_m_1);
                break;
            case 2:
                text1.setText(context.getResources().getString(R.string.KEY185));
                text2.setText(context.getResources().getString(R.string.KEY195));
                image.setImageResource(R.drawable.bdg_m_2);
                break;
            case 3:
                text1.setText(context.getResources().getString(R.string.KEY186));
                text2.setText(context.getResources().getString(R.string.KEY196));
                image.setImageResource(R.drawable.bdg_m_3);
                break;
            case 4:
                text1.setText(context.getResources().getString(R.string.KEY187));
                text2.setText(context.getResources().getString(R.string.KEY197));
                image.setImageResource(R.drawable.bdg_m_4);
                break;
            case 5:
                text1.setText(context.getResources().getString(R.string.KEY188));
                text2.setText(context.getResources().getString(R.string.KEY198));
                image.setImageResource(R.drawable.bdg_m_5);
                break;
        }

        return gridView;
    }
}
