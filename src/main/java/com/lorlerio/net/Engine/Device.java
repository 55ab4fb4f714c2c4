/*
 * Wraps one Activity to give callers device facts, UI helpers and HTTP calls. The constructor
 * stores the Activity and creates a single client object, and every network helper reuses that
 * client: executeHttpRequestAsync sends requests through it, cancelQueuedRequests cancels what its
 * dispatcher holds, and downloadAndUpload passes it to FileDownloader. The UI helpers and getters
 * all read from the stored Activity. getMacAddress tries network interfaces first, then
 * WifiManager, and returns an empty string if neither gives a usable value.
 */
package com.lorlerio.net.Engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.view.View;
import android.widget.Toast;

import com.lorlerio.net.MainActivity;
import com.lorlerio.net.Tools.FileDownloader;

import java.net.NetworkInterface;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class Device{

    /**
     * Never reassigned after construction; every toast, dialog, metric, system service and launch
     * goes through it.
     */
    private Activity activity;
    /**
     * Public and shared. cancelQueuedRequests reads its dispatcher and downloadAndUpload hands it on,
     * so requests from one Device can be cancelled through the same Device.
     */
    public OkHttpClient client;

    public Device(Activity activity){

        this.activity = activity;
        client = new OkHttpClient();
    }
    @JavascriptInterface
    public  void toastLong(String message){
        Toast.makeText(activity.getApplicationContext(),message, Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public void toastShort(String message){
        Toast.makeText(activity.getApplicationContext(),message, Toast.LENGTH_SHORT).show();
    }
    /**
     * Writes a static field on MainActivity, so the value is shared by all Device instances and
     * outlives this object.
     */
    @JavascriptInterface
    public  void setReturnMode(boolean reload){
        MainActivity.reload = reload;
    }
    /**
     * Not cancelable, so the single button, which only dismisses, is the only way out. Unlike
     * exitApp, this does not post to the UI thread itself.
     */
    @JavascriptInterface
    public void alertDialog(String title,String content,String btnText){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title).setMessage(content).setCancelable(false)
                .setPositiveButton(btnText, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                });
        builder.show();
    }

    @JavascriptInterface
    public  void exitApp(){
        // Posted through runOnUiThread, so callers on other threads can use it.
        activity.runOnUiThread(() -> exitAppNow());
    }

    private void exitAppNow() {
        // The task is removed first, then System.exit ends the process, so no static state
        // survives.
        activity.finishAndRemoveTask();
        System.exit(0);
    }

    /**
     * Returns false both when the package has no launch intent and when starting it throws.
     */
    @JavascriptInterface
    public boolean launchApp(String packageName){
        try {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                activity.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
        }
        return  false;
    }

    @JavascriptInterface
    public void setFullScreen(){
        activity.runOnUiThread(() -> activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
         | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
    }

    @JavascriptInterface
    public int getScreenHeight(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
    @JavascriptInterface
    public int getScreenWidth(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }
    /**
     * Width as a percentage of 1920 pixels. A 1280-pixel screen gives 100*1280/1920 = 66.67, cut
     * to 66; a 3840-pixel screen gives 200.
     */
    @JavascriptInterface
    public  int getScale(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        double actualWidth = displayMetrics.widthPixels ;
        // Calculate the final scale
        return (int) (100 * (actualWidth / 1920.0));
    }

    @JavascriptInterface
    public String getMacAddress() {
        try {
            // wlan0 is tried before eth0, and the first interface with a non-empty address other
            // than the rejected constant wins.
            String[] macTypes = {"wlan0", "eth0"};

            for (String macType : macTypes) {
                NetworkInterface networkInterface = NetworkInterface.getByName(macType);
                if (networkInterface == null) {
                    continue;
                }

                byte[] macBytes = networkInterface.getHardwareAddress();
                if (macBytes == null || macBytes.length == 0) {
                    continue;
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits plus a colon. Bytes 0x0A,0x1B
                    // give "0A:1B:", so the trailing colon is removed below.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }

                String resultant = res1.toString();
                // This exact value is rejected, and the loop moves on to the next interface.
                if (!resultant.equals("02:00:00:00:00:00")) {
                    return resultant;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when no interface gave a usable address or the loop threw.
        try {
            WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String macAddress = wifiInfo.getMacAddress();

                if (macAddress != null && !macAddress.equals("02:00:00:00:00:00")) {
                    // Uppercased to match the format produced by the interface path.
                    return macAddress.toUpperCase();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Returns "" when there is no active network, no link properties or the API level is below
     * 23 (M).
     */
    @JavascriptInterface
    public String getIP(){
        // Get ConnectivityManager
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check if there is an active network
        if (connectivityManager.getActiveNetworkInfo() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Get the active network
            Network network = connectivityManager.getActiveNetwork();
            // Get link properties of the network
            LinkProperties linkProperties =connectivityManager.getLinkProperties(network);
            if (linkProperties == null) return "";
            // Get IP Address of the network
            List<LinkAddress> ip=linkProperties.getLinkAddresses();
            // Print IP address to console
            System.out.println("IP: "+ip.toString());
            String s=ip.toString();
            // Take the second address, or the only one, and strip its prefix length
            String[] splited=s.substring(1, s.length() - 1).split(", ");
            splited=splited[Math.min(1, splited.length - 1)].split("/");
            s=(splited[0]);
            return s;
        }
        else{
            return "";
        }
    }

    /**
     * Read from secure settings on every call; nothing is cached.
     */
    @JavascriptInterface
    public String getDeviceId(){
        return Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
    @JavascriptInterface
    public String getDeviceName(){
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Case-sensitive check that keeps the brand from appearing twice. Manufacturer "Google"
        // with model "Pixel 7" gives "Google Pixel 7", while a model that already starts with the
        // manufacturer is returned alone.
        if (model.startsWith(manufacturer)) {
            return Utils.capitalize(model);
        } else {
            return Utils.capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Runs only on the thread that executeHttpRequestAsync starts. The thread policy set here
     * applies to that thread alone.
     */
    private void executeHttpRequest(String url, Callback callBack) {
        // Setup StrictMode to allow network operations on the main thread (not recommended for production)
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        // Build the request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);


        Request request = requestBuilder.build();

        // Send the request asynchronously
        Call call = client.newCall(request);
        call.enqueue(callBack);
    }

    /**
     * Returns at once and starts one new, unpooled thread per call.
     */
    public void executeHttpRequestAsync(String url, Callback callBack) {
        new Thread(() -> executeHttpRequest(url, callBack)).start();
    }

    /**
     * Works in two passes: first the dispatcher's queued calls are copied while its lock is held,
     * then each copied call is cancelled outside the lock, and finally the running calls are
     * cancelled too.
     */
    @JavascriptInterface
    public void cancelQueuedRequests() {
        try {
            // Cancel all queued and running calls
            Dispatcher dispatcher = client.dispatcher();
            // A private copy means the list isn't iterated while the lock is released and
            // other threads change it.
            List<Call> queuedCalls = dispatcher.queuedCalls();
            for (Call call : queuedCalls) {
                Log.i("TAG", "cancelQueuedRequests: "+call.request().url());
                call.cancel();
            }
            for (Call call : dispatcher.runningCalls()) {
                Log.i("TAG", "cancelQueuedRequests: "+call.request().url());

                call.cancel();
            }
        }catch (Exception e){
            // Any exception is logged and also reported through a new WebEngine, so this method
            // never throws.
            Log.i("TAG", "cancelQueuedRequests: "+e.getMessage());
            new WebEngine(activity).log(e.getMessage());
        }
    }

    @JavascriptInterface
    public void downloadAndUpload(String fileUrl,String token,String uploadUrl,String id){

        // The shared client is passed on, so the transfer uses the same client as the other
        // requests, with the arguments in the order downloadAndUploadFile takes them.
        FileDownloader downloader = new FileDownloader();
        Log.i("TAG", "downloadAndUpload: ");
        downloader.downloadAndUploadFile(
                activity,fileUrl,uploadUrl,token,id,client
        );

    }

}
