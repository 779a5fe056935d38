package com.velronor.d8tv.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioGroup;

import com.velronor.d8tv.mobile.comm.App;
import com.velronor.d8tv.mobile.ui.MainAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 主界面 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void appStartsOnHomeTabWithFourTabs() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof App);
		MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
		RadioGroup rg = act.findViewById(R.id.rgNavigate);
		assertEquals(4, rg.getChildCount());
		assertEquals(R.id.rbHome, rg.getCheckedRadioButtonId());
		assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.fHome).isVisible());
		assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.fGame).isHidden());
	}
}
