package com.dorsavik.highzou.carpool;

import android.widget.ListView;
import android.widget.RadioGroup;
import com.dorsavik.highzou.AppTestBase;
import com.dorsavik.highzou.R;
import com.dorsavik.highzou.TourFragmentManager;
import com.telvarex.common.MyApplication;
import com.telvarex.fragment.HomeLiftFragment;
import com.telvarex.fragment.HomeParnerFragment;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TmpCityTest extends AppTestBase {
	@Test
	public void city() throws Exception {
		MyApplication.getInstance().setCityId("7");
		TourFragmentManager hub = Robolectric.buildActivity(TourFragmentManager.class).setup().get();
		final ListView lift = CarpoolBrowseTest.list(hub, HomeLiftFragment.class);
		waitFor(() -> CarpoolBrowseTest.rows(lift) > 0);
		((RadioGroup) hub.findViewById(R.id.rgChannel)).check(1);
		final ListView parner = CarpoolBrowseTest.list(hub, HomeParnerFragment.class);
		waitFor(() -> CarpoolBrowseTest.rows(parner) > 0);
		for (int i = 0; i < 30; i++) { waitFor(() -> true); Thread.sleep(100); org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); }
		System.out.println("LIFTROWS " + CarpoolBrowseTest.rows(lift) + " PARNERROWS " + CarpoolBrowseTest.rows(parner));
	}
}
