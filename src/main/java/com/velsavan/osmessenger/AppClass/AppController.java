/*
 * Application subclass that holds the process-wide singleton, the Volley request queue, the image
 * loader and a bitmap cache. In onCreate it sets the default font, registers the job creator, and
 * schedules the contact-sync periodic job once, with constraints that differ by API level. The
 * request queue and image loader are built lazily on first use. The queue gets a custom TLS socket
 * stack on API 16 to 19, and requests are tagged so they can be cancelled as a group.
 */
package com.velsavan.osmessenger.AppClass;

import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.velsavan.osmessenger.Jobs.MessengerJobCreator;
import com.velsavan.osmessenger.Jobs.PeriodicJob;
import com.velsavan.osmessenger.Networks.LruBitmapCache;
import com.velsavan.osmessenger.Networks.TLSSocketFactory;

import in.myinnos.customfontlibrary.TypefaceUtil;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

public class AppController extends MultiDexApplication {
    public static final String TAG = AppController.class.getSimpleName();
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private LruBitmapCache lruBitmapCache;
    /**
     * Assigned in onCreate, so getInstance returns null until the application object has been
     * created.
     */
    private static AppController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        TypefaceUtil.overrideFont(getApplicationContext(), "SANS", "fonts/Roboto-Regular.ttf");
        lruBitmapCache = new LruBitmapCache();
        JobManager.create(this).addJobCreator(new MessengerJobCreator());
        // The job is scheduled only when no request with this tag exists, so later process starts
        // do not add duplicates.
        if (JobManager.instance().getAllJobRequestsForTag(PeriodicJob.TAG).isEmpty()) {
            // Each 12-hour period has a 5-minute flex window at its end, in which the job may run.
            long interval = TimeUnit.HOURS.toMillis(12);
            long flex = TimeUnit.MINUTES.toMillis(5);
            // On M and later the job may run on any network state without the device being idle;
            // older releases require both an idle device and a connected network.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                new JobRequest.Builder(PeriodicJob.TAG)
                        .setPeriodic(interval,flex)
                        .setRequiresCharging(false)
                        .setRequiresDeviceIdle(false)
                        .setRequiredNetworkType(JobRequest.NetworkType.ANY)
                        .setPersisted(true)
                        .setUpdateCurrent(true)
                        .build()
                        .schedule();
            }else
            {
                new JobRequest.Builder(PeriodicJob.TAG)
                        .setPeriodic(interval,flex)
                        .setPersisted(true)
                        .setRequiresCharging(false)
                        .setRequiresDeviceIdle(true)
                        .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                        .setUpdateCurrent(true)
                        .build()
                        .schedule();
            }
        }
    }

    public static synchronized AppController getInstance(){
        return mInstance;
    }

    public RequestQueue getRequestQueue(){
        if(mRequestQueue == null){
            // Applies to API 16 through 19. Play services is asked to install an updated security
            // provider first, and if it cannot, setup continues with the existing one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                    Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                // Older devices get an updated security provider and a custom socket factory
                try {
                    ProviderInstaller.installIfNeeded(getApplicationContext());
                } catch (GooglePlayServicesRepairableException e) {

                } catch (GooglePlayServicesNotAvailableException e) {

                }
                HurlStack stack = null;
                // If building TLSSocketFactory throws, the queue falls back to a default
                // HurlStack.
                try {
                    stack = new HurlStack(null, new TLSSocketFactory());
                } catch (KeyManagementException|NoSuchAlgorithmException e) {
                    stack = new HurlStack();
                }
                mRequestQueue = Volley.newRequestQueue(getApplicationContext(),stack);
            }
            else {
                mRequestQueue = Volley.newRequestQueue(getApplicationContext());
            }
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader(){
        // Called for its side effect: mImageLoader reads the mRequestQueue field directly, so the
        // queue must exist first.
        getRequestQueue();
        if(mImageLoader == null){
            mImageLoader = new ImageLoader(mRequestQueue, lruBitmapCache);
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> request,String tag){
        // TextUtils.isEmpty treats null like "", so a request without a tag gets TAG and is
        // cancelled together with untagged requests by cancelPendingRequests(TAG).
        request.setTag(TextUtils.isEmpty(tag)?TAG:tag);
        getRequestQueue().add(request);
    }

    public <T> void addToRequestQueue(Request<T> request){
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    public void cancelPendingRequests(Object tag){
        // Before the queue has been built there is nothing to cancel, so the call does nothing.
        if(mRequestQueue != null){
            mRequestQueue.cancelAll(tag);
        }
    }

    public void clearCache(){
        // Empties the same cache the image loader uses, so later image loads fetch again.
        lruBitmapCache.evictAll();
    }
}
