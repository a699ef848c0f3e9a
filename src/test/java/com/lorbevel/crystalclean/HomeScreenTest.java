package com.lorbevel.crystalclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void launcherOpensHomeScreen() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.lorbevel.crystalclean");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Intent intent = new Intent(launcher).setClassName(info.activityInfo.packageName, info.activityInfo.name);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        int[] boxes = {R.id.cblogFiles, R.id.cbcacheFiles, R.id.cbtemporaryFiles, R.id.cbduplicateFiles, R.id.cbhiddenFiles,
                R.id.cbblacklistFiles, R.id.cbblacklistExtension, R.id.cbbigFiles, R.id.cbemptyFiles};
        boolean[] ticked = {true, true, true, false, false, true, true, true, false};
        for (int i = 0; i < boxes.length; i++)
            assertEquals(ticked[i], ((CheckBox) home.findViewById(boxes[i])).isChecked());
        assertTrue(home.findViewById(R.id.buttonScan).isShown());
    }
}
