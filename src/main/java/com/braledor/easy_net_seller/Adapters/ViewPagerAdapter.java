/*
 * Holds the fragments and tab titles of a ViewPager in insertion order, serves each fragment and
 * title by page position, and takes the page count from the fragment list.
 */
package com.braledor.easy_net_seller.Adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> FragmentsArray=new ArrayList<>();
    private  final List<String> Tab_Titles =new ArrayList<>();


    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return FragmentsArray.get(position);
    }

    @Override
    public int getCount() {
        return FragmentsArray.size();
    }

    public void addFragment(Fragment fragment){

        FragmentsArray.add(fragment);


    }

    public void addFragment(Fragment fragment, String title){

        FragmentsArray.add(fragment);
        Tab_Titles.add(title);

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are looked up by the same index as fragments, so page n gets its own title only
        // when every page was added through the titled overload.
        return Tab_Titles.get(position);
    }


}
