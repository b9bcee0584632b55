/*
 * Walks the first run from the splash's state popup to Base. It then opens the app's local
 * database and checks that each reference table holds as many rows as the server's.
 */
package com.obnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import com.obnenia.helper.DataBaseAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J1: the splash fetches the states, the user picks one and the reference data are downloaded. */
public class FirstRunTest extends AppTestBase {

	@Test
	public void pickingAStateFillsTheLocalTablesAndOpensBase() throws Exception {
		ObneNia splash = splash();
		Dialog popup = latestDialog();
		// Next without a state only shows a toast and starts nothing.
		popup.findViewById(R.id.Popup_Next_Btn).performClick();
		assertEquals("Please select your state.", ShadowToast.getTextOfLatestToast());

		popup.findViewById(R.id.Popup_State_Txt).performClick();
		ListView states = (ListView) latestDialog().findViewById(R.id.lstCitySearchList);
		// The server offers two states; the loop finds Maharashtra's position rather than assuming
		// it.
		assertEquals(2, states.getAdapter().getCount());
		int pos = -1;
		for (int i = 0; i < 2; i++)
			if (states.getAdapter().getItem(i).equals("Maharashtra"))
				pos = i;
		assertTrue(pos >= 0);
		shadowOf(states).performItemClick(pos);
		popup.findViewById(R.id.Popup_Next_Btn).performClick();
		settle();

		next(splash, BaseActivity.class);
		// Reads the local database that the first run filled, through the app's own adapter.
		DataBaseAdapter db = new DataBaseAdapter(splash);
		db.createDatabase();
		db.open();
		// Each count must equal the server's, and the city count must be above zero so that an
		// empty download cannot pass.
		assertEquals(server.count("SELECT COUNT(*) FROM city"), db.getAllCity().getCount());
		assertEquals(server.count("SELECT COUNT(*) FROM ward"), db.getWardList().getCount());
		assertEquals(server.count("SELECT COUNT(*) FROM legislative"), db.getLegislativeList().getCount());
		assertEquals(server.count("SELECT COUNT(*) FROM category"), db.getCategoryList().getCount());
		assertTrue(db.getAllCity().getCount() > 0);
		db.close();
	}
}
