/*
 * Shows a splash layout for about two seconds, then closes itself and opens list_klass_Activity. A
 * background thread polls the volatile _active flag every 100 ms, and a touch clears that flag on
 * the UI thread, which ends the wait early.
 */
package com.calvevik.create.gdz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.calvevik.create.gdz.db.DatabaseHelper;

public class GDZ_AndroidActivity extends Activity {

	/**
	 * Volatile because the UI thread writes it while the splash thread reads it.
	 */
	protected volatile boolean _active = true;
	protected int _splashTime = 2000; // время отображения сплэш-скрина

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Toast.makeText(this, "Cracked ~Anon~", Toast.LENGTH_LONG).show();
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen);

		// запускаем навый поток
		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// With _splashTime at 2000 this sleeps at most 20 times. The finally block
					// still navigates if the sleep is interrupted.
					while (_active && (waited < _splashTime)) {
						sleep(100);
						if (_active) {
							waited += 100;
						}
					}
				} catch (InterruptedException e) {
					// do nothing

				} finally {
					// финально закрываем эту активность и переходим на другую
					finish();
					startActivity(new Intent(GDZ_AndroidActivity.this,
							list_klass_Activity.class));
				}

			}
		};
		splashTread.start();
		new DatabaseHelper(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		// нажатие на экран прерывает показ сплэш-скрина
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			_active = false;
		}
		return true;
	}
}
