/*
 * Keeps a single boolean, the first-launch flag, in a private preferences file. Main sets it to
 * true before GCM registration starts and back to false when registration or the upload fails. One
 * editor is created in the constructor and reused, and commit writes each change synchronously.
 * logoutUser clears the whole file, which makes the flag read false again.
 */
package com.calranex.ba.twibi;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
	
	// Shared Preferences
	SharedPreferences pref;
	 
	// Editor for Shared preferences
	SharedPreferences.Editor editor;
	 
	// Context
	Context _context;
	 
	// Shared pref mode
	int PRIVATE_MODE = 0;
	 
	// Sharedpref file name
	private static final String PREF_NAME = "bandApp_awal";
	 
	private static final String FIRST_LAUNCH = "first_lauch";
	 
	// Constructor
	public SessionManager(Context context){
	    this._context = context;
	    pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
	    editor = pref.edit();
	}
	
	
	public void logoutUser(){
        // Clearing all data from Shared Preferences
        editor.clear();
        editor.commit();
    }
	
	public void setFirstLaunchDone(boolean done){
        // Storing the first launch flag
        editor.putBoolean(FIRST_LAUNCH, done);
        editor.commit();
    }
	
	/**
	 * Returns false when the key was never written, so a fresh install starts registration on its
	 * first successful fetch.
	 */
	public boolean isFirstLaunchDone(){
		// Reading the first launch flag
        return pref.getBoolean(FIRST_LAUNCH, false);
	}
}
