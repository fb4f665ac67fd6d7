/*
 * Checks that PreferenceHelper's getters give the same values whether nothing is stored or the
 * settings screen's XML defaults have been written, and that a stored change is read back.
 */
package com.bramelia.android.GroceryNinja;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest extends AppFixture {

	@Test
	public void defaultsAreTheSettingsScreens() {
		// Nothing is stored yet, so this pass reads each getter's own fallback.
		assertDefaults();
		// The settings screen writes its own defaults; they must read the same.
		PreferenceManager.setDefaultValues(app, R.xml.grocery_preferences, true);
		// Thirteen stored defaults match the thirteen values assertDefaults reads, so a setting
		// added to the screen changes this count.
		assertEquals(13, PreferenceManager.getDefaultSharedPreferences(app).getAll().size());
		assertDefaults();
	}

	private void assertDefaults() {
		assertEquals(SortType.Aisle, PreferenceHelper.getSortType(app));
		assertEquals(CrossOffType.ToBottom, PreferenceHelper.getCrossOffType(app));
		assertTrue(PreferenceHelper.sortNonAisleToBottom(app));
		assertTrue(PreferenceHelper.groupItemsByStore(app));
		assertFalse(PreferenceHelper.trackMultiples(app));
		assertEquals(",", PreferenceHelper.multiWordDelimiter(app));
		assertTrue(PreferenceHelper.isAutoCapitalize(app));
		assertTrue(PreferenceHelper.isShowAisles(app));
		assertFalse(PreferenceHelper.isShowPrice(app));
		assertFalse(PreferenceHelper.isPersistNotes(app));
		assertFalse(PreferenceHelper.isPortraitLock(app));
		assertTrue(PreferenceHelper.isNinjaSounds(app));
		assertFalse(PreferenceHelper.isReceiveSms(app));
	}

	@Test
	public void aChangedSettingIsReadBack() {
		// The sort and cross-off keys hold booleans: false reads as SortType.Name and
		// CrossOffType.InPlace, while the delimiter is kept as the typed string.
		setPreference(R.string.gn_list_sort_key, false);
		setPreference(R.string.gn_list_cross_key, false);
		setPreference(R.string.gn_item_delimiter_key, "and");
		setPreference(R.string.gn_show_price_key, true);
		assertEquals(SortType.Name, PreferenceHelper.getSortType(app));
		assertEquals(CrossOffType.InPlace, PreferenceHelper.getCrossOffType(app));
		assertEquals("and", PreferenceHelper.multiWordDelimiter(app));
		assertTrue(PreferenceHelper.isShowPrice(app));
	}
}
