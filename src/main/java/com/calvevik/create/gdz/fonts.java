/*
 * Static helpers that load a TrueType font from the app assets and apply it to a TextView,
 * optionally with a style. Each call creates a new Typeface from the asset, so nothing is cached
 * between calls.
 */
package com.calvevik.create.gdz;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

class fonts {

	/**
	 * These mirror Typeface's style constants so callers can pass a style as Num without importing
	 * Typeface.
	 */
	public static int NORMAL=Typeface.NORMAL;
	public static int BOLD=Typeface.BOLD;
	
	public static void setFontPala(AssetManager mgr,TextView tvName,int Num) {
		Typeface digitalFont = Typeface.createFromAsset(mgr, "fonts/pala.ttf");
		tvName.setTypeface(digitalFont, Num);
	}
	

	public static void setFontArial(AssetManager mgr,TextView tvName, int Num) {
		Typeface digitalFont = Typeface.createFromAsset(mgr, "fonts/arial.ttf");
		tvName.setTypeface(digitalFont,Num);
	}
	public static void setFontPala(AssetManager mgr,TextView tvName) {
		Typeface digitalFont = Typeface.createFromAsset(mgr, "fonts/pala.ttf");
		tvName.setTypeface(digitalFont);
	}
	
	public static void setFontArial(AssetManager mgr,TextView tvName) {
		Typeface digitalFont = Typeface.createFromAsset(mgr, "fonts/arial.ttf");
		tvName.setTypeface(digitalFont);
	}
	/**
	 * Loads the same arial.ttf asset as setFontArial.
	 */
	public static void setFontMyrilad(AssetManager mgr,TextView tvName) {
		Typeface digitalFont = Typeface.createFromAsset(mgr, "fonts/arial.ttf");
		tvName.setTypeface(digitalFont);
	}
	public static void setFontMyrilad(AssetManager mgr,TextView tvName, int Num) {
		Typeface digitalFont = Typeface.createFromAsset(mgr, "fonts/arial.ttf");
		tvName.setTypeface(digitalFont,Num);
	}
}
