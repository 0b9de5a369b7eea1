/*
 * Feeds a RecyclerView with photo previews from a list of PhotosData. onCreateViewHolder inflates
 * the item layout and caches its ivPreview in a ViewHolder, then onBindViewHolder loads each
 * item's PhotoFile into that view with Glide, as a URI for http or https values and as a File
 * otherwise. The list is held by reference, so the item count follows later changes to it, though
 * redraws still need the usual notify calls.
 */
package com.jaldavan.cnwmobile.adapters.photos;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.datamodel.PhotosData;

import java.io.File;
import java.util.List;

public class PreviewListAdapter extends RecyclerView.Adapter<PreviewListAdapter.ViewHolder> {

    private int _layoutResourceId;
    private Context _context;
    private List<PhotosData> _listData;

    public PreviewListAdapter(Context context, int layoutResourceId, List<PhotosData> listData)
    {
        _layoutResourceId = layoutResourceId;
        _context = context;
        _listData = listData;
    }

    /**
     * Holds the looked-up ivPreview so binding does not search the view tree again for each row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivPreview;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);

            ivPreview = itemView.findViewById(R.id.ivPreview);
        }
    }

    @Override
    public PreviewListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        // Inflation uses the context given to the constructor rather than the parent's.
        LayoutInflater inflater = LayoutInflater.from(_context);

        View view = inflater.inflate(_layoutResourceId, parent, false);

        PreviewListAdapter.ViewHolder viewHolder = new PreviewListAdapter.ViewHolder(view, viewType);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PreviewListAdapter.ViewHolder holder, int position) {

        PhotosData data = _listData.get(position);

        ImageView ivPreview = holder.ivPreview;

        // A null or empty PhotoFile starts no load, so a recycled holder keeps the image from its
        // previous binding.
        if((data.PhotoFile!=null)&&(!data.PhotoFile.isEmpty())){
            // A plain path such as "/sdcard/p.jpg" parses with no scheme, so getScheme returns
            // null and the File branch runs; any scheme other than http or https also falls
            // through to File.
            String scheme = Uri.parse(data.PhotoFile).getScheme();
            if (scheme != null &&
                    (scheme.equals("http") || scheme.equals("https"))) {
                Glide.with(_context)
                        .load(Uri.parse(data.PhotoFile))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                        .apply(RequestOptions.skipMemoryCacheOf(false))
                        .into(ivPreview);
            }
            else {
                Glide.with(_context)
                        .load(new File(data.PhotoFile))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                        .apply(RequestOptions.skipMemoryCacheOf(false))
                        .into(ivPreview);
            }
        }
    }

    @Override
    public int getItemCount() {
        return _listData.size();
    }
}
