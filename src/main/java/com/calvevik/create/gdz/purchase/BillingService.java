/*
 * Hands a report on only when the intent carries both extras; a state that is missing or not an
 * int falls back to CANCELED, so it never reads as purchased. The service can only be started:
 * binding returns null.
 */
package com.calvevik.create.gdz.purchase;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's own client of the store, which is not here: the store reports a purchase state to
 * this service (extras productId and purchaseState) and it is handed on to BillingHelper.
 */
public class BillingService extends Service {

	public static final String PRODUCT_ID = "productId";
	public static final String PURCHASE_STATE = "purchaseState";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra(PRODUCT_ID) && intent.hasExtra(PURCHASE_STATE)) {
			BillingHelper.purchaseStateChanged(intent.getStringExtra(PRODUCT_ID),
					intent.getIntExtra(PURCHASE_STATE, BillingHelper.CANCELED));
		}
		// Not sticky, so if the process is killed the system does not restart the service with a
		// null intent.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
