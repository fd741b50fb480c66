/*
 * Keeps tab fragments and their titles in two parallel lists filled by addFragment, so index i of
 * each list belongs to the same tab. getCount follows the fragment list, and getItem returns the
 * stored instance rather than creating a new one.
 */
package app.calroren.photoframes.loveheartphotoframe;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabsPagerAdapter extends FragmentPagerAdapter {

	private final List<Fragment> fragments = new ArrayList<Fragment>();
	private final List<String> titles = new ArrayList<String>();
   

    public TabsPagerAdapter(FragmentManager fm) {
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
	 * Appending to both lists in one call keeps getPageTitle(i) matched to getItem(i).
	 */
	public void addFragment(Fragment fragment, String title) {
		fragments.add(fragment);
		titles.add(title);
	}
  
	@Override
	public Fragment getItem(int position) {

		return fragments.get(position);
	}

}
