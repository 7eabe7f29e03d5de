/*
 * Gathers every add, attach and detach from one pager update into a single FragmentTransaction.
 * instantiateItem or destroyItem opens it when first needed, and finishUpdate commits it. A page
 * shown for the first time is added into the pager's container; after that it is attached again.
 * Pages that leave are detached, keeping their fragment instance.
 */
package com.taltetro.tdhelper.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the cashier screen: one fragment per tab, titled by titles[position]. Each fragment is
 * added to the pager once and then only attached and detached.
 */
public class PosmainViewPagerAdapter extends PagerAdapter {

    private final FragmentManager fm;
    private final List<Fragment> frags;
    private final String[] titles;
    private FragmentTransaction transaction;

    public PosmainViewPagerAdapter(FragmentManager fm, List<Fragment> frags, String[] titles) {
        this.fm = fm;
        this.frags = frags;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return frags.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs at least as many entries as frags.
        return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fm.beginTransaction();
        }
        Fragment fragment = frags.get(position);
        if (fragment.isAdded()) {
            transaction.attach(fragment);
        } else {
            transaction.add(container.getId(), fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fm.beginTransaction();
        }
        transaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // The commit allows state loss. Running the pending work at once creates the fragment
            // views before the pager calls isViewFromObject.
            transaction.commitAllowingStateLoss();
            transaction = null;
            fm.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page is matched by its fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved for the pager.
        return null;
    }
}
