/*
 * Pages the given fragments through one FragmentManager. instantiateItem and destroyItem only
 * queue attach, add or detach on a shared transaction, and finishUpdate commits it when the pager
 * ends an update pass. A page's fragment is found again by a tag built from the container id and
 * the position, so a page that returns is reattached instead of added a second time.
 */
package com.taltetro.tdhelper.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 报表页的 ViewPager 适配器：每页一个 Fragment，创建后只 attach/detach.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private final FragmentManager fm;
    private final List<Fragment> frags;
    /**
     * Open from the first instantiate or destroy of an update pass until finishUpdate; null
     * otherwise.
     */
    private FragmentTransaction trs;

    public ViewPagerAdapter(FragmentManager fm, List<Fragment> frags) {
        this.fm = fm;
        this.frags = frags;
    }

    @Override
    public int getCount() {
        return frags.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (trs == null) {
            trs = fm.beginTransaction();
        }
        String tag = "pager:" + container.getId() + ":" + position;
        Fragment f = fm.findFragmentByTag(tag);
        if (f != null) {
            trs.attach(f);
        } else {
            f = frags.get(position);
            trs.add(container.getId(), f, tag);
        }
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (trs == null) {
            trs = fm.beginTransaction();
        }
        trs.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (trs != null) {
            trs.commitAllowingStateLoss();
            trs = null;
            // Runs the commit at once, so the fragments have their views before isViewFromObject
            // compares them.
            fm.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
