package app.calroren.photoframes.loveheartphotoframe;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps fragments and their tab titles in two lists.
 */
public class TabsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

	private final List<Fragment> fragments = new ArrayList<Fragment>();
	private final List<String> titles = new ArrayList<String>();
   

    public TabsPagerAdapter(androidx.fragment.app.FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {

		return  titles.get(position);
	}

	/**
	 * Adds to both lists together, so index i of each always refers to the same tab.
	 */
	public void addFragment(Fragment fragment, String title) {
		fragments.add(fragment);
		titles.add(title);
	}
  
	@Override
	public Fragment getItem(int position) {

        Bundle data = new Bundle();
        data.putInt("position", position);
		return fragments.get(position);
	}

}
