/*
 * Resolves the launch intent from the package manager, loads the activity class its component
 * names and takes it through setup, then prints the title. For an expandable list it also prints
 * each group and, indented by four spaces, each child, using their toString. Nothing is asserted,
 * so it passes whenever the launch succeeds.
 */
package com.bramelia.android.GroceryNinja;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as a launcher does, through the manifest's MAIN/LAUNCHER
 * activity, and prints what its screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the launcher component is not an Activity.
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, launch).setup().get();

		System.out.println("Started " + screen.getSimpleName() + ": " + activity.getTitle());
		if (activity instanceof ExpandableListActivity) {
			ExpandableListAdapter list = ((ExpandableListActivity) activity).getExpandableListAdapter();
			// Printed so an empty list still leaves a line after the title.
			if (list.getGroupCount() == 0)
				System.out.println("(the list is empty)");
			for (int group = 0; group < list.getGroupCount(); group++) {
				System.out.println(list.getGroup(group));
				for (int child = 0; child < list.getChildrenCount(group); child++)
					System.out.println("    " + list.getChild(group, child));
			}
		}
	}
}
