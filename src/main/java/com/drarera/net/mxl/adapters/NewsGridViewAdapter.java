/*
 * Adapts Article objects to a GridView using a holder kept in each row's tag. getView inflates
 * news_grid_item only when no row is recycled, stores the looked-up views in the tag, and reads
 * them back when a row is reused. Every call sets the headline, parsed from HTML, and asks the
 * ImageDownLoader to load the artwork URL into the image view.
 */
package com.drarera.net.mxl.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarera.net.mxl.R;
import com.drarera.net.mxl.appmenu.news.Article;
import com.drarera.net.mxl.libs.ImageDownLoader;
import com.drarera.net.mxl.utils.Convert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Grid cells of past articles on large screens: artwork and headline, as the small screens' list.
 */
public class NewsGridViewAdapter extends BaseAdapter {

    private Context                 mContext;
    private LayoutInflater          mInflater;
    private List<Article>           mArticles = Collections.emptyList();
    private ImageDownLoader         mImageDownLoader;

    public NewsGridViewAdapter(Context mContext, ArrayList<Article> articles) {
        // The caller's list itself is kept; the news pages append past articles to it.
        this.mArticles = articles;
        this.mContext = mContext;
        mImageDownLoader = new ImageDownLoader(this.mContext);
        this.mInflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getCount() {
        return mArticles.size();
    }

    @Override
    public Article getItem(int position) {
        return mArticles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when articles are inserted ahead of others.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Article rowItem = getItem(position);

        ViewHolder holder;
        // Only rows created here get a ViewHolder tag. Every recycled row came from this adapter,
        // so the cast in the else branch always finds one.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.news_grid_item, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.newsGridArtwork);
            holder.headline = (TextView) convertView.findViewById(R.id.newsGridHeadline);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Html.fromHtml turns markup and entities in the headline into styled text, so tags are
        // not shown literally.
        holder.headline.setText(Html.fromHtml(rowItem.getHeadline()));
        // The size argument is Convert.dpToPixel of 100 for this context.
        mImageDownLoader.DisplayImage(rowItem.getArtworkUrl(), holder.imageView, Convert.dpToPixel(mContext, 100));

        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        TextView headline;
    }
}
