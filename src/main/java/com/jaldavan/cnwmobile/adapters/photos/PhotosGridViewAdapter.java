/*
 * Supplies grid cells for a list of PhotosData, inflating a new cell from the item layout on every
 * getView call and loading the item's thumbnail into it with Glide. Thumbnails of items without an
 * ID are read as local file paths and those with an ID are parsed as URIs; both loads use Glide's
 * full disk cache with the memory cache left on.
 */
package com.jaldavan.cnwmobile.adapters.photos;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.datamodel.PhotosData;

import java.io.File;
import java.util.ArrayList;

public class PhotosGridViewAdapter extends ArrayAdapter<PhotosData> {

    private int _layoutResourceId;
    private int _layoutCameraResourceId;
    private Context _context;
    private DisplayMetrics _metrics;

    public PhotosGridViewAdapter(Context context, int layoutResourceId, int layoutCameraResourceId,
                                 ArrayList<PhotosData> data)
    {
        super(context, layoutResourceId, data);

        _layoutResourceId = layoutResourceId;
        _layoutCameraResourceId = layoutCameraResourceId;

        _context = context;
        _metrics = context.getResources().getDisplayMetrics();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotosData data = getItem(position);

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // The convertView passed in is replaced, so each call builds a new cell and nothing set on
        // an earlier cell carries over.
        convertView = inflater.inflate(_layoutResourceId, parent, false);

        // A null item still returns the inflated cell, so the grid shows an empty slot instead of
        // failing.
        if (data == null)
            return convertView;

        ImageView ivGridItemImage = convertView.findViewById(R.id.ivGridItemImage);

        // With a null or empty ThumbnailFile no load starts and the image view keeps whatever the
        // layout gives it.
        if((data.ThumbnailFile!=null)&&(!data.ThumbnailFile.isEmpty())){
           // A null ID sends the string to the File branch as a path such as
           // "/storage/x/thumb.jpg"; any non-null ID means the same string is parsed as a URI
           // instead.
           if(data.ID==null){
                Glide.with(getContext())
                        .load(new File(data.ThumbnailFile))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                        .apply(RequestOptions.skipMemoryCacheOf(false))
                        .into(ivGridItemImage);
            } else {
                Glide.with(getContext())
                        .load(Uri.parse(data.ThumbnailFile))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                        .apply(RequestOptions.skipMemoryCacheOf(false))
                        .into(ivGridItemImage);
            }

        }

        return convertView;
    }

    public int getCount(){
        return super.getCount();
    }
}
