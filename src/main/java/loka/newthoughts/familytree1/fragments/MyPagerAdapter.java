package loka.newthoughts.familytree1.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The three pages of a person screen: details (FragmentYou1), contact (FragmentYou2) and more
 * (FragmentYou3). Each page is made once here and handed the person's key (nulls for a new
 * person), and getItem returns those same instances, which the screens save from.
 */
public class MyPagerAdapter extends FragmentPagerAdapter {

	private final FragmentYou1 fragmentYou1;
	private final FragmentYou2 fragmentYou2;
	private final FragmentYou3 fragmentYou3;

	public MyPagerAdapter(FragmentManager fm, String youFullName, String youDOB,
			String youUniqueId) {
		super(fm);

		fragmentYou1 = new FragmentYou1();
		fragmentYou1.setYouFullName(youFullName);
		fragmentYou1.setYouDOB(youDOB);
		fragmentYou1.setYouUniqueId(youUniqueId);

		fragmentYou2 = new FragmentYou2();
		fragmentYou2.setYouFullName(youFullName);
		fragmentYou2.setYouDOB(youDOB);
		fragmentYou2.setYouUniqueId(youUniqueId);

		fragmentYou3 = new FragmentYou3();
		fragmentYou3.setYouFullName(youFullName);
		fragmentYou3.setYouDOB(youDOB);
		fragmentYou3.setYouUniqueId(youUniqueId);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return fragmentYou1;
		case 1:
			return fragmentYou2;
		case 2:
			return fragmentYou3;
		default:
			return null;
		}
	}

	@Override
	public int getCount() {
		return 3;
	}
}
