/*
 * Fetches the product version on a background thread when the service is started, and handles the
 * replies through ServiceManager's callbacks. A successful version reply is parsed into a double
 * and kept. A successful full-product-info reply is announced to listeners with a local broadcast.
 * Failed replies bump a static error counter, shared by both request types and by every instance,
 * and the request is reissued once that counter reaches a threshold.
 */
package com.solronix.acneintelligence.services;

import Models.ServiceResponse;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import torveren.CommonClasses.ServiceManager;

public class ProductService extends Service implements ServiceManager.ServiceCallBacks {

    private static final String TAG_LOG = ProductService.class.getSimpleName();

    public static final String SERVICE_PRODUCT_RESULT = "com.service.product";
    public static final String SERVICE_PRODUCT_STATUS = "com.service.product.status";
    private double productVersionDownloaded;
    /**
     * The manager is given this service, which receives the request results through
     * onServiceCallSuccess.
     */
    private ServiceManager serviceManager = new ServiceManager(this);
    private static int MAX_ERROR_LIMIT = 2;
    /**
     * Static, so failures counted by one started instance carry over into the next, and both
     * request codes add to the same count.
     */
    private static int errorCounter = 0;
    private LocalBroadcastManager localBroadcastManager;
    private Context context;

    /**
     * Needs localBroadcastManager, which only onStartCommand sets.
     */
    private void notifyActivity()
    {
        Intent intent = new Intent(SERVICE_PRODUCT_RESULT);
        intent.putExtra(SERVICE_PRODUCT_STATUS, true);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onServiceCallSuccess(ServiceResponse serviceResponse, int reqCode) {
        if(reqCode == ServiceManager.GET_PRODUCT_VERSION)
        {
            if(serviceResponse.status && serviceResponse.response != null)
            {
                if(serviceResponse.statusCode == 200)
                {
                    // A body that is not a number makes parseDouble throw NumberFormatException,
                    // which this callback does not catch.
                    productVersionDownloaded = Double.parseDouble(serviceResponse.response);
                }else {
                    // With MAX_ERROR_LIMIT at 2, the first non-200 reply only raises the count to
                    // 1. The second raises it to 2, reissues the version request and resets the
                    // count to 0.
                    errorCounter++;
                    if (errorCounter >= MAX_ERROR_LIMIT) {
                        serviceManager.getProductVersion(reqCode);
                        errorCounter = 0;
                    }
                }
            }else {
                // A failed status or a null body needs 100 counted failures before the version
                // request is reissued.
                errorCounter++;
                if (errorCounter >= 100) {
                    serviceManager.getProductVersion(reqCode);
                    errorCounter = 0;
                }
            }
        } else if(reqCode == ServiceManager.GET_ALL_PRODUCT_INFO) {
            if (reqCode == ServiceManager.GET_ALL_PRODUCT_INFO) {
                if (serviceResponse.status && serviceResponse.response != null) {
                    if (serviceResponse.statusCode == 200) {
                        try {
                            // The catch also covers a reply that arrives before onStartCommand has
                            // set localBroadcastManager.
                            notifyActivity();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        errorCounter++;
                        if (errorCounter >= MAX_ERROR_LIMIT) {
                            serviceManager.getAllProductInfo(reqCode);
                            errorCounter = 0;
                        }
                    }
                } else {
                    // Here, reaching 100 only resets the counter; the product-info request is not
                    // reissued.
                    errorCounter++;
                    if (errorCounter >= 100) {
                        errorCounter = 0;
                    }
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        context = this;

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        Thread cacheManagerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    serviceManager.getProductVersion(ServiceManager.GET_PRODUCT_VERSION);
                } catch (final Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether the request call returns or throws. stopSelf() without a start
                    // ID stops the service even if it was started again in the meantime.
                    stopSelf();
                }
            }
        });
        cacheManagerThread.start();
        return super.onStartCommand(intent, flags, startId);
    }
}
