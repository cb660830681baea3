/*
 * Shows a splash screen while the in-app billing helper checks whether the user owns the
 * ad-removal item, then opens MainActivity. onCreate starts a background thread that waits on the
 * actionDone flag, stores the activity in the static mContext, initialises mobile ads and calls
 * CheckPurchased. CheckPurchased builds the helper and starts its setup; a successful setup
 * queries the inventory. The inventory listener sets the static mIsPremium and raises actionDone,
 * which releases the waiting thread. Webnews reads mIsPremium to decide whether to load ads.
 */
package com.jaltavik.nuntio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.MobileAds;
import com.jaltavik.nuntio.util.IabHelper;
import com.jaltavik.nuntio.util.IabResult;
import com.jaltavik.nuntio.util.Inventory;
import com.jaltavik.nuntio.util.Purchase;

public class Splash extends AppCompatActivity {

    IabHelper mHelper;
    /**
     * Static so other activities can read it; it stays false until a successful inventory query
     * finds ITEM_SKU.
     */
    public static boolean mIsPremium;
    private static final String TAG = "com.jaltavik.nuntio";
    static final String ITEM_SKU = "com.jaltavik.nuntio.removeads";
    public static final String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxlDhOnnJvlYu2/LCmFVO3UyHU4zmAPMFwpdKn5+sxi+7W7dSzU2vYnjWmBSsI+KiQi3MsEaTXSd4e60B+JUlMcRhSiflKIU5GtX4l9mm/kl0ENthQj34eJoF8yzL3SZit4kZ21cee48c6JsDG8jAtEj9AENrhqkzCrzpbpZRVEdktDVBjlxnKO2mynLaBSNrzb5qd7LZvSOjgLW++Ww0gwiNDrI8YZHs4UjxYElDYOV8ZS1NZz95mzM02DdGfJgVkcOtU99/MiMtF7OmPBPKea/rGSuZ/jgJe7xacMPp2XgPszTq85eF3jWlO+FPbhBSgZLkFrGrtunfklsLx7alUQIDAQAB";
    /**
     * Set in onCreate; CheckPurchased uses it to build the helper, and the waiting thread uses it
     * to build the MainActivity intent.
     */
    public static Context mContext;

    /**
     * Raised only by the inventory listener; the thread started in onCreate loops until it becomes
     * true.
     */
    private boolean actionDone = false;

    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }


    /**
     * Each of the listener's three exits sets actionDone, so the splash thread moves on whether
     * the helper is gone, the query failed or it succeeded. Only the success path changes
     * mIsPremium.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

            String LOG_TAG = "com.jaltavik.nuntio";
            Log.d(LOG_TAG, "Query inventory finished.");

            Log.d("mHelper", mHelper == null ? "true" : "false");
            if (mHelper == null) {
                actionDone = true;

                return;
            }


            // On failure mIsPremium keeps whatever value it already had.
            if (result.isFailure()) {
                actionDone = true;

                Log.d("result", "FAILED:" + result.getMessage());
                return;
            }


            Log.d(LOG_TAG, "Query inventory was successful.");

// Do we have the premium upgrade?
            mIsPremium = inventory.hasPurchase(ITEM_SKU);

            Log.i("PREMIUM", mIsPremium + "");
            Log.d(LOG_TAG, "Initial inventory query finished; enabling main UI.");

            actionDone = true;

            Log.i("actionDone", "" + actionDone);


        }
    };

    /**
     * Creates a fresh helper from the public key and starts setup asynchronously; the result
     * arrives later in the setup callback, not when this method returns.
     */
    private void CheckPurchased(Activity activity) {

        mHelper = new IabHelper(mContext, base64EncodedPublicKey);


        IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
                = new IabHelper.OnIabPurchaseFinishedListener() {

            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {


                if (result.isFailure()) {

                    Log.i("onIabPurchaseFinished", "FAILED:" + result.getResponse());
                    return;
                } else if (purchase.getSku().equals(ITEM_SKU)) {
                    Log.i("onIabPurchaseFinished", "SUCCESs");

                }


            }
        };


        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d(TAG, "In-app Billing setup failed: " + result);
                } else {
                    // The inventory query is issued from inside the setup callback because it
                    // needs a helper whose setup has succeeded.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                    Log.d(TAG, "In-app Billing is set up OK");
                }
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        // Polls actionDone every 2000 ms off the main thread, so the splash shows for at least two
        // seconds and until the inventory listener runs. Finishing afterwards removes the splash
        // from the back stack.
        new Thread(new Runnable() {
            public void run() {
                while (!actionDone) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Intent intent = new Intent(mContext, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }).start();

        mContext = this;

        Log.i("actionDone", actionDone + "");

        // Any exception from ad initialisation is ignored so that the purchase check below still
        // runs.
        try {
            MobileAds.initialize(this, getString(R.string.ADMOB_APP_ID));
        } catch (Exception e) {
        }
        CheckPurchased(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
