package loka.newthoughts.familytree1;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

	@Test
	public void startsOnEmptyTreeList() {
		ListActivity activity = Robolectric.setupActivity(ListActivity.class);

		TextView empty = (TextView) activity.findViewById(R.id.emptyListTextViewId);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(activity.getString(R.string.empty_list), empty.getText().toString());
		NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
		assertEquals(6, nav.getMenu().size());
	}
}
