/*
 * Thin wrappers that show a short or long Toast with the given text in the given context.
 */
package com.calvevik.create.gdz;

import android.content.Context;
import android.widget.Toast;

/**
 * <code>notification</code>  необходим для указания и вывода всех 
 * системных сообщений.
 */
public class notification {
	
	public static void show_short(Context cont, String text) {
        Toast.makeText(cont, text, Toast.LENGTH_SHORT).show();
	}
    
    public static void show_long(Context cont, String text) {
        Toast.makeText(cont, text, Toast.LENGTH_LONG).show();
	}

}
