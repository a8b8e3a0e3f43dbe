/*
 * Wraps a connection to the billing service (API version 3) and forwards results to the Unity
 * object "IAPSystem" through UnitySendMessage. A single instance is created on first request, and
 * its constructor binds the service. The connection callbacks set mService and report "available"
 * or "not_available" as StoreStatus. Callers register SKUs with AddProduct, and StoreGetProducts
 * then queries their details and sends them as one text block. BuyProduct launches the purchase
 * UI, whose result returns through the activity's onActivityResult, and
 * GetPurchasedProductsAndRestore consumes each owned item. Every billing call reads mService, so
 * it needs the connect callback to have run first.
 */
package com.dralavan.games.CatNipNap.androidiaplib;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class Store {
	
	private static Store _instance;
	/**
	 * Only the connection callbacks set this field: it is null until the service connects and
	 * again after a disconnect.
	 */
	private IInAppBillingService mService;
	/**
	 * Holds the activity from the first GetUniqueInstance call; it supplies the application
	 * context and starts the purchase UI.
	 */
	private Activity activity;
	private ServiceConnection mServiceConnection;
	/**
	 * Collects SKUs from AddProduct in the order added, duplicates included, and is sent as the
	 * ITEM_ID_LIST query.
	 */
	ArrayList<String> skuList = new ArrayList<String>();

	/**
	 * The activity argument matters only on the first call; later calls return the existing
	 * instance and ignore it. Synchronization stops two first calls from creating two instances.
	 */
	public static synchronized Store GetUniqueInstance(Activity activity) 
	{
		if(_instance == null) 
		{
			_instance = new Store(activity);
		}
		
		return _instance;
	}
	
	private Store(Activity activity) {
		Log.d("STORE", "Store()");
		this.activity = activity;
		
		mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.d("STORE", "onServiceDisconnected");
				mService = null;
				UnityPlayer.UnitySendMessage("IAPSystem", "StoreStatus", "not_available");
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.d("STORE", "onServiceConnected: " + service);
				mService = IInAppBillingService.Stub.asInterface(service);
				UnityPlayer.UnitySendMessage("IAPSystem", "StoreStatus", "available");
			}
		};
		
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending"); // Only the Google Play Store may bind
		// A true result only means binding has started; the service becomes usable when
		// onServiceConnected fires later.
		boolean bindResult = this.activity.getApplicationContext().bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		Log.d("STORE", "Bind Result: " + bindResult);
	}
	
	public void UnbindStore() {
		// Unbinding is skipped while no service is connected, including after
		// onServiceDisconnected has set mService to null.
		if (mService != null) {
        	activity.getApplicationContext().unbindService(mServiceConnection);
	    }
	}
	
	public void AddProduct(String sku) {
		Log.d("STORE", "AddProduct: " + sku);
		
		skuList.add(sku);
	}
	
	/**
	 * These are the codes found under RESPONSE_CODE in billing replies; only OK changes control
	 * flow here.
	 */
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    private static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    private static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	
	public void StoreGetProducts() {
		Log.d("STORE", "StoreGetProducts");
		
		final Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		    
		Bundle skuDetails = null;
		try {
			// A RemoteException leaves skuDetails null, so the method returns without sending
			// anything to Unity, as it also does for a non-OK response.
			skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
		} catch (RemoteException e) {
			Log.d("STORE", "mService.getSkuDetails: " + e.getStackTrace());
		}
		if (skuDetails == null) {
			return;
		}
		    
		int response = skuDetails.getInt("RESPONSE_CODE");
		if (response == BILLING_RESPONSE_RESULT_OK) {
			ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
			Log.d("STORE", "No products: " + responseList.size());
			JSONObject obj;
			String json = "{[\n";
			for (String thisResponse : responseList) {
				Log.d("STORE", "resp: \n"+thisResponse);
				try {
					obj = new JSONObject(thisResponse);
					String productId = obj.getString("productId");
					// Example: price_amount_micros 1990000 divided by 1,000,000 gives 1.99, which
					// formats as "1.99"; %.2f uses the default locale, so the separator may be a
					// comma.
					String price = String.format("%.2f", obj.getLong("price_amount_micros") / 1000000f);
					String localizedTitle = obj.getString("title");
					String currency = obj.getString("price_currency_code");
					String locPrice = obj.getString("price");
				
					// Each product that parses appends one entry with id, localizedTitle, price,
					// currency and locPrice. An entry that fails to parse is skipped, so fewer
					// entries than responseList.size() can be sent.
					json += "{\n\"id\": \"" + productId + "\",\n\"localizedTitle\": \"" + localizedTitle + "\",\n\"price\": \"" + price + "\", \n\"currency\": \"" + currency
					+ "\", \n\"locPrice\": \""+ locPrice +"\"\n"  +  "},\n";
				} catch (JSONException e) {
					Log.d("STORE", "JSONException: " + e.getStackTrace());
				}

			}
			json += "\n]}";
		        
			Log.d("STORE", "Product: \n" + json);
			UnityPlayer.UnitySendMessage("IAPSystem", "IAPiOSGetProductsResult", json);
		}
	}
	
	public void BuyProduct(String sku) {

        try {
    		// The last argument is passed to the billing service as the developer payload.
    		Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), sku, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
    		PendingIntent pendingIntent;

            int result = buyIntentBundle.getInt("RESPONSE_CODE");
            switch (result)
            {
            case BILLING_RESPONSE_RESULT_OK:
            	Log.d("STORE", "Result: OK");
            	
            	// The purchase result returns to the activity's onActivityResult with request code
            	// 1001; the zeros request no intent flag changes.
            	pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				try {
					activity.startIntentSenderForResult(pendingIntent
							.getIntentSender(), 1001, new Intent(), 0, 0, 0);
				} catch (IntentSender.SendIntentException e) {
					Log.d("STORE", "" + e.getStackTrace());
					
					UnityPlayer.UnitySendMessage("IAPSystem", "TransactionStatus", "failed");
					
				}
				
            	break;
            // Every non-OK code, for example 7 for an item already owned, reports "failed".
            default:
            	
            	Log.d("STORE", "Transaction failed -> Response code: " + result);
            	
            	UnityPlayer.UnitySendMessage("IAPSystem", "TransactionStatus", "failed");
            }
            
        } catch (RemoteException e) {
        	
        	UnityPlayer.UnitySendMessage("IAPSystem", "TransactionStatus", "failed");
        	
			Log.d("STORE", "BuyProduct: " + e.getStackTrace());
		}
	}
	
	/**
	 * A RemoteException propagates to the caller, while the returned response code is only logged.
	 */
	public void ConsumeProduct(String ptoken) throws RemoteException {
		Log.d("STORE", "ConsumeProduct");
    	int result = mService.consumePurchase(3, getPackageName(), ptoken);
		Log.d("STORE", "ConsumeProduct: result = " + result);	
	}
	
	public void GetPurchasedProductsAndRestore() {
		Log.d("STORE", "GetPurchasedProducts: ");
	    
		Bundle ownedItems;
		try {
			// The null continuation token requests the first page of owned in-app items; the
			// continuation token returned is only logged.
			ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
		    int response = ownedItems.getInt("RESPONSE_CODE");
		    if (response == BILLING_RESPONSE_RESULT_OK) {
		       ArrayList<String> ownedSkus =
		       ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		       ArrayList<String>  purchaseDataList =
		    		   ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		       ArrayList<String>  signatureList =
		    		   ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		       String continuationToken =
		    		   ownedItems.getString("INAPP_CONTINUATION_TOKEN");
		        
		       // The three lists are read at the same index, so they must be parallel and of equal
		       // length.
		       for (int i = 0; i < purchaseDataList.size(); ++i) {
		          String purchaseData = purchaseDataList.get(i);
		          String signature = signatureList.get(i);
		          String sku = ownedSkus.get(i);
		           
		          Log.d("STORE", "GetPurchasedProductsAndRestore: Restore sku -> " + sku);
					try {
						
						JSONObject purchaseJson = new JSONObject(purchaseData);
						String ptoken = purchaseJson.getString("purchaseToken");
						// Each owned item is consumed instead of being reported to Unity, which
						// lets it be bought again. A parse or consume failure for one item is
						// logged and the loop moves on.
						Store.GetUniqueInstance(activity).ConsumeProduct(ptoken);
						
					} catch (JSONException e) {
						Log.d("STORE", "JSONException: " + e.getStackTrace());
					} catch (RemoteException e) {
						Log.d("STORE", "onActivityResult: " + e.getStackTrace());
					}
		       }
		        
		       Log.d("STORE", "GetPurchasedProducts: continuation token " + continuationToken);
		     }
		} catch (RemoteException e) {
			// A RemoteException from getPurchases ends the whole restore without notifying Unity.
			e.printStackTrace();
		}     
	}
	



	/**
	 * Opens this package's store listing through a market URI. FLAG_ACTIVITY_NEW_TASK is needed
	 * because the activity is started from the application context rather than from an activity.
	 */
	public void RateApp() {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.getApplicationContext().startActivity(intent);
	}

    /**
     * The name is fixed rather than read from the context, so billing calls always identify this
     * one package.
     */
    private String getPackageName()
    {
        return "com.dralavan.games.CatNipNap";
    }
}
