package com.baidu.launcher.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.baidu.launcher.BackgroundTestSupport;
import com.baidu.launcher.business.BusinessManager;
import com.baidu.launcher.business.item.RecommendAppItem;
import com.baidu.launcher.data.AppsDataManager;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.data.model.FolderInfo;
import com.baidu.launcher.data.model.ItemInfo;
import com.baidu.launcher.stubs.BusinessStub;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BusinessIntentServiceTest {

    /** B2: on connect the strategy is fetched and scheduled; the next connect puts its apps and folders into the data. */
    @Test
    public void connectPutsRecommendedAppsAndFoldersIntoTheData() throws Exception {
        BackgroundTestSupport.resetSingletons(BusinessManager.class, AppsDataManager.class);
        Application app = RuntimeEnvironment.getApplication();
        BusinessStub stub = BusinessStub.start(new File("stubs/data/business"));
        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("business_url", stub.baseUrl()).commit();
            Intent connect = new Intent(app, BusinessIntentService.class).putExtra("type", "connect");
            Robolectric.buildIntentService(BusinessIntentService.class, connect).create().handleIntent();
            BusinessManager business = BusinessManager.getInstance(app);
            assertTrue(business.isScheduled());
            assertEquals(2, business.getStrategyId(app));
            Robolectric.buildIntentService(BusinessIntentService.class, connect).create().handleIntent();

            List<String> names = new ArrayList<String>();
            for (ItemInfo item : AppsDataManager.getInstance(app).getDesktopItems()) {
                names.add(item.title.toString());
                if (item instanceof FolderInfo) {
                    for (AppInfo2 child : ((FolderInfo) item).getContents()) {
                        names.add(item.title + "/" + child.title);
                    }
                }
            }
            names.sort(null);
            assertEquals("[Games, Games/Cards, Games/Chess, Notes]", names.toString());
            assertEquals("App Store", ((RecommendAppItem) business.getApps().get(0)).getName());
        } finally {
            stub.stop();
        }
    }
}
