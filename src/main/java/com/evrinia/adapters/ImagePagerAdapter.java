/*
 * Pages through an array of images, one ImagePagerFragment per image, built from its full-size
 * URL; a null array shows no pages. The state-saving base class destroys off-screen fragments and
 * keeps only their saved state.
 */
package com.evrinia.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evrinia.entities.ImageEntity;
import com.evrinia.fragments.ImagePagerFragment;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    public ImageEntity[] images;

    public ImagePagerAdapter(FragmentManager fm, ImageEntity[] images) {
        super(fm);
        this.images = images;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.length;
    }

    @Override
    public Fragment getItem(int position) {
        return ImagePagerFragment.newInstance(images[position].getFullURL());
    }
}
