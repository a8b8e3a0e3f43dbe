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
        if (Activity.RESULT_OK == resultCode) {
        	Boolean error = false;
        	
    		String sku = data.getStringExtra("INAPP_PURCHASE_DATA");
    		Log.d("STORE", "onActivityResult: purchase data received");
        	
    		JSONObject sku_json = null;
			try {
				sku_json = new JSONObject(sku);
				String ptoken = sku_json.getString("purchaseToken");
				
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
