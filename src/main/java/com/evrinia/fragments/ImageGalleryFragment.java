/*
 * Fragment showing image thumbnails in a vertical RecyclerView inside a navigation drawer and
 * passing a chosen position on to its host activity. The adapter is built in onCreate, before any
 * view exists, so setImages and setImageLoader work once the fragment is created. setUp must run
 * before openGallery, which needs both the drawer and the container view. setSelectedItem scrolls
 * the list, closes the drawer, then tells the host.
 */
package com.evrinia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrinia.R;
import com.evrinia.adapters.recyclerAdapters.ImageGalleryAdapter;
import com.evrinia.entities.ImageEntity;
import com.evrinia.image_gallery.ImageLoader;

/**
 * Drawer listing the thumbnails of the image carousel; picking one moves the carousel to it.
 */
public class ImageGalleryFragment extends Fragment {

    /**
     * Contract the host activity must implement; onAttach enforces it by casting the context.
     */
    public interface ImageGalleryCallbacks {
        void onImageGalleryItemSelected(int position);
    }

    public ImageGalleryAdapter mImageGalleryAdapter;
    private ImageGalleryCallbacks mCallbacks;
    private RecyclerView mRecyclerView;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallbacks = (ImageGalleryCallbacks) context;
        } catch (ClassCastException e) {
            // Rethrows with a message naming the required interface, so a host that lacks it fails
            // as soon as the fragment attaches.
            throw new ClassCastException("Activity must implement ImageGalleryCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment does not call into a gone activity; setSelectedItem
        // checks for null.
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with no images; setImages supplies them later.
        mImageGalleryAdapter = new ImageGalleryAdapter(getActivity(), null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_gallery, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.image_gallery_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mImageGalleryAdapter);
        return view;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Looks the container up in the activity's view tree, so it must run after the layout
        // holding fragmentId is set.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    public void setImages(ImageEntity[] images) {
        mImageGalleryAdapter.setImages(images);
        mImageGalleryAdapter.notifyDataSetChanged();
    }

    public void setImageLoader(ImageLoader imageLoader) {
        mImageGalleryAdapter.setImageLoader(imageLoader);
    }

    public void openGallery() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    public void refreshData() {
        mImageGalleryAdapter.notifyDataSetChanged();
    }

    public void setSelectedItem(int position) {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(position);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onImageGalleryItemSelected(position);
        }
    }
}
