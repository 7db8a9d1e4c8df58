package com.dalvotix.view.photopicker.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Pages through photos by path or URL, one full-size image a page. The list from getPhotoPaths
 * is the one shown: after changing it, notify the pager's adapter.
 */
public class ImagePagerFragment extends Fragment {

    private ViewPager viewPager;
    private ArrayList<String> photoPaths = new ArrayList<>();
    private int currentItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewPager = new ViewPager(getActivity());
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photoPaths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Glide.with(ImagePagerFragment.this).load(photoPaths.get(position)).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // Pages are rebuilt after a removal, so no stale image stays at its old index.
                return POSITION_NONE;
            }
        });
        viewPager.setCurrentItem(currentItem);
        return viewPager;
    }

    /**
     * longClickData is the list of long-press actions; the pager offers none, so it is not used.
     */
    public void setPhotos(ArrayList<String> paths, int currentItem, ArrayList<String> longClickData) {
        photoPaths.clear();
        if (paths != null) {
            photoPaths.addAll(paths);
        }
        this.currentItem = currentItem;
        if (viewPager != null) {
            viewPager.getAdapter().notifyDataSetChanged();
            viewPager.setCurrentItem(currentItem);
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public int getCurrentIndex() {
        return viewPager.getCurrentItem();
    }

    public ArrayList<String> getPhotoPaths() {
        return photoPaths;
    }
}
