/*
 * Shows an array of image entities as RecyclerView tiles, each with a title and a thumbnail loaded
 * through Glide, and marks one selected position. Each holder stores its current position, and a
 * tap passes it to setSelectedItem, which rebinds all tiles and tells the owning fragment. The
 * selection mark is applied twice per bind: the background right away, then the background and the
 * drawable's alpha once the image is ready. The images array, not the cursor, supplies each tile's
 * data and the count.
 */
package com.evrinia.adapters.recyclerAdapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.evrinia.R;
import com.evrinia.entities.ImageEntity;
import com.evrinia.fragments.ImageGalleryFragment;
import com.evrinia.fragments.NavigationDrawerFragment;
import com.evrinia.image_gallery.ImageLoader;
import com.evrinia.utils.Utils;

public class ImageGalleryAdapter extends RecyclerViewCursorAdapter<ImageGalleryAdapter.ImageGalleryHolder> {

    private static final float CACHE_PERCENTAGE_SIZE = 0.2f;
    private static final int TILE_FONT_SIZE = 16;
    private static final int ALPHA_SELECTED_ITEM = 255;
    private static final int ALPHA_OTHER_ITEMS = 200;
    public ImageEntity[] images;
    private ImageGalleryFragment mFragment;
    /**
     * Starts at 0, so the first tile shows as selected until something else is chosen.
     */
    private int mSelectedItem;
    private ImageLoader imageLoader;
    private String mSavedImagesDir;

    public ImageGalleryAdapter(Context context, Cursor c, ImageGalleryFragment fragment) {
        super(context, c, 0);
        mFragment = fragment;
        mSavedImagesDir = context.getResources().getString(R.string.app_name);
    }

    public ImageEntity[] getImages() {
        return images;
    }

    public void setImages(ImageEntity[] images) {
        this.images = images;
    }

    /*
    Actual ViewHolder
     */
    public static class ImageGalleryHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;
        /**
         * Rewritten at the end of every bind, so a reused holder reports the item it shows now,
         * not the one it was created for.
         */
        int position;
        ImageGalleryAdapter mAdapter;

        NavigationDrawerFragment.NavigationDrawerItem navigationDrawerItem;

        public ImageGalleryHolder(View itemView, int ViewType, ImageGalleryAdapter adapter) {
            super(itemView);
            mAdapter = adapter;
            title = (TextView) itemView.findViewById(R.id.title);
            image = (ImageView) itemView.findViewById(R.id.image_view);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field when the tap happens, so it uses the position from the
                    // latest bind.
                    itemSelected(position);
                }
            });
        }

        private void itemSelected(int position) {
            mAdapter.setSelectedItem(position);
        }
    }

    @Override
    public ImageGalleryAdapter.ImageGalleryHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item_image, parent, false);

        ImageGalleryAdapter.ImageGalleryHolder vhItem = new ImageGalleryAdapter.ImageGalleryHolder(v, viewType, this);
        return vhItem;

    }

    @Override
    public void onBindViewHolder(final ImageGalleryAdapter.ImageGalleryHolder holder, final int position) {

        String url="";

        // Without an images array the title keeps its current text and the load below still runs
        // with the initial url.
        if (images!=null) {
            // The position must be below images.length, the value getCount returns.
            url = images[position].getThumbnailURL();
            holder.title.setText(images[position].getTitle());
            setTextViewFont(holder);
        }

        Glide.with(mContext)
                .load(url)
                .thumbnail(0.5f)
                .crossFade()
                .placeholder(R.drawable.cover_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new GlideDrawableImageViewTarget(holder.image) {

                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        // The parent call puts the loaded drawable into the ImageView first, so
                        // getDrawable below returns that image.
                        super.onResourceReady(resource, animation);
                        if (holder.image != null) {
                            // Compares the position captured at bind time with the selection
                            // current when the image arrives, so a tap made during loading is
                            // already reflected.
                            if (mSelectedItem == position) {
                                holder.image.setBackgroundResource(R.drawable.image_carousel_border);
                                if (holder.image.getDrawable() != null)
                                    holder.image.getDrawable().mutate().setAlpha(ALPHA_SELECTED_ITEM);
                            } else {
                                holder.image.setBackgroundColor(Color.WHITE);
                                if (holder.image.getDrawable() != null)
                                    holder.image.getDrawable().mutate().setAlpha(ALPHA_OTHER_ITEMS);
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                    }
                });

        // Set now so the border or white background is visible before the image finishes loading.
        if (holder.image != null) {
            if (mSelectedItem == position) {
                holder.image.setBackgroundResource(R.drawable.image_carousel_border);
            } else {
                holder.image.setBackgroundColor(Color.WHITE);
            }
        }

        holder.position = position;
    }

    @Override
    public int getCount() {
        // Stays 0 when no images array has been set.
        int count = 0;
        if (images != null) {
            count = images.length;
        }
        return count;
    }

    public int getSelectedItem() {
        return mSelectedItem;
    }

    public void setSelectedItem(int selected) {
        mSelectedItem = selected;
        // Rebinds every tile, so moving from tile 1 to tile 3 removes the border on 1 and adds it
        // on 3.
        notifyDataSetChanged();
        // The fragment is told after the rebind is requested and gets the same position the
        // adapter stores.
        mFragment.setSelectedItem(selected);
    }

    private ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    private void setTextViewFont(ImageGalleryHolder viewHolder) {
        // Applied on every bind, so recycled holders always get the same font and size.
        viewHolder.title.setTypeface(Utils.getFontRobotoRegular(mContext));
        viewHolder.title.setTextSize(TILE_FONT_SIZE);
    }
}
