/*
 * Hosts the Unity player and reports the outcome of the billing purchase flow to the Unity object
 * "IAPSystem". On an OK result, the purchase token is read from the returned purchase JSON and
 * consumed through the Store singleton before "success" is sent. A cancelled result sends
 * "canceled" and any other result code sends "failed". The activity also keeps a static reference
 * to its newest instance and ignores back presses.
 */
package com.dralavan.games.CatNipNap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dralavan.games.CatNipNap.androidiaplib.Store;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

	public static MainActivity CurrentActivity;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This is overwritten on every onCreate, so after the activity is re-created it points to
		// the newest instance.
		CurrentActivity = this;
		Log.d("OverrideActivity", "onCreate called!");
	}


    @Override
    public void onBackPressed() {
        // Back presses are ignored
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("STORE", "onActivityResultCalled: " + "requestCode: " + requestCode + " resultCode: " + resultCode);
        // Every request code reaches this branch; the code does not check for the 1001 used when
        // the purchase flow starts.
        if (Activity.RESULT_OK == resultCode) {
        	boolean error = false;
        	
    		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
    		Log.d("STORE", "onActivityResult: purchase data received");
        	
			// A JSON parse failure or a RemoteException from the consume call turns the reported
			// status into "failed", even though the purchase flow itself returned OK.
			try {
				JSONObject purchaseJson = new JSONObject(purchaseData);
				String ptoken = purchaseJson.getString("purchaseToken");
				
				Store.GetUniqueInstance(this).ConsumeProduct(ptoken);
				
			} catch (JSONException e) {
				error = true;
				Log.d("STORE", "JSONException: " + e.getStackTrace());
			} catch (RemoteException e) {
				error = true;
				Log.d("STORE", "onActivityResult: " + e.getStackTrace());
			}
			
			if (!error) {
				UnityPlayer.UnitySendMessage("IAPSystem", "TransactionStatus", "success");
			}
			else {
				UnityPlayer.UnitySendMessage("IAPSystem", "TransactionStatus", "failed");
			}
        }
        else if (resultCode == Activity.RESULT_CANCELED) {
        	UnityPlayer.UnitySendMessage("IAPSystem", "TransactionStatus", "canceled");
        }
        else {
        	UnityPlayer.UnitySendMessage("IAPSystem", "TransactionStatus", "failed");
        }
    }
}
