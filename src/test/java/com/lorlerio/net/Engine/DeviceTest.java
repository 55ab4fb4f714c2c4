package com.lorlerio.net.Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlerio.net.Page;

import java.security.Permission;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private Page page;
    private Device device;

    @Before
    public void start() {
        RuntimeEnvironment.setQualifiers("w1280dp-h720dp-mdpi");
        page = new Page();
        device = page.get("Device");
    }

    @Test
    public void toastsShowTheMessage() throws Exception {
        page.run(() -> device.toastLong("long one"));
        assertEquals("long one", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        page.run(() -> device.toastShort("short one"));
        assertEquals("short one", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void alertDialogClosesOnlyByItsButton() throws Exception {
        page.run(() -> device.alertDialog("Title", "Content", "OK"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shown = shadowOf(dialog);
        assertEquals("Title", shown.getTitle());
        assertEquals("Content", shown.getMessage());
        assertFalse(shown.isCancelable());
        page.run(dialog::onBackPressed);
        assertTrue(dialog.isShowing());
        assertEquals("OK", ((TextView) dialog.getButton(AlertDialog.BUTTON_POSITIVE)).getText().toString());
        page.run(dialog.getButton(AlertDialog.BUTTON_POSITIVE)::performClick);
        page.run(() -> { });
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exitAppRemovesTheTaskThenEndsTheProcess() throws Exception {
        SecurityManager refuseExit = new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                assertTrue(page.activity.isFinishing());
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(refuseExit);
        try {
            page.run(device::exitApp);
            fail("System.exit was not called");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void launchAppStartsAnInstalledAppOnly() throws Exception {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.other";
        launcher.activityInfo.name = "com.example.other.Main";
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.other");
        shadowOf(page.activity.getPackageManager()).addResolveInfoForIntent(launch, launcher);

        assertTrue(page.call(() -> device.launchApp("com.example.other")));
        assertEquals(new ComponentName("com.example.other", "com.example.other.Main"),
                shadowOf(page.activity).getNextStartedActivity().getComponent());
        assertFalse(page.call(() -> device.launchApp("com.example.missing")));
        assertNull(shadowOf(page.activity).getNextStartedActivity());
    }

    @Test
    public void setFullScreenHidesTheBars() throws Exception {
        page.run(device::setFullScreen);
        int flags = page.activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, flags);
    }

    @Test
    public void screenSizeAndScaleFollowTheDisplay() throws Exception {
        assertEquals(1280, (int) page.call(device::getScreenWidth));
        assertEquals(720, (int) page.call(device::getScreenHeight));
        assertEquals(66, (int) page.call(device::getScale));
    }

    @Test
    public void macAddressIsUpperCaseHexPairs() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("0a:1b:2c:3d:4e:5f");
        WifiManager wifiManager = (WifiManager) page.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(wifi);
        String mac = page.call(device::getMacAddress);
        assertTrue(mac, mac.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        assertFalse(mac.equals("02:00:00:00:00:00"));
    }

    @Test
    public void ipIsTheSecondLinkAddressOrTheOnlyOneOrEmptyWithoutNetwork() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) page.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties properties = new LinkProperties();
        ReflectionHelpers.callInstanceMethod(properties, "setLinkAddresses", ClassParameter.from(java.util.Collection.class,
                Arrays.asList(linkAddress("fe80::1/64"), linkAddress("192.0.2.7/24"))));
        shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), properties);
        assertEquals("192.0.2.7", page.call(device::getIP));
        ReflectionHelpers.callInstanceMethod(properties, "setLinkAddresses", ClassParameter.from(java.util.Collection.class,
                Arrays.asList(linkAddress("192.0.2.8/24"))));
        assertEquals("192.0.2.8", page.call(device::getIP));
        shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), null);
        assertEquals("", page.call(device::getIP));

        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("", page.call(device::getIP));
    }

    @Test
    public void deviceIdAndNameComeFromTheSystem() throws Exception {
        Settings.Secure.putString(page.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", page.call(device::getDeviceId));

        ShadowBuild.setManufacturer("google");
        ShadowBuild.setModel("Pixel 7");
        assertEquals("Google Pixel 7", page.call(device::getDeviceName));
        ShadowBuild.setModel("google tv");
        assertEquals("Google tv", page.call(device::getDeviceName));
    }

    private static LinkAddress linkAddress(String address) {
        return ReflectionHelpers.callConstructor(LinkAddress.class, ClassParameter.from(String.class, address));
    }
}
