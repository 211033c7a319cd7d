package com.alnonia.apps.RadioIslam;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class getFav {
	 static ArrayList<String> listitem;
	private static getFav instance;
		private static ToDoDB_Favorite myToDoDB;
	 	private static Cursor myCursor;
		
		/**
		 * The first call, and the first after close, opens the database and cursor; later calls
		 * only requery, so a later applicationContext is ignored.
		 */
		static getFav getInstance(Context applicationContext)  {
	 		if (instance == null || myCursor.isClosed()) {
	        instance = new getFav();
	        myToDoDB = new ToDoDB_Favorite(applicationContext);
	    	 myCursor = myToDoDB.select();
	    	 listitem = new ArrayList<String>();
	      } else
	    	 myCursor.requery();
	    	
	    	return instance; 
	 	}
		static getFav close(Context applicationContext){
			myCursor.close();
			myToDoDB.close();
			return instance;
			}
	 
		public ArrayList<String> getFavTitles() {
			 // The same list is returned each time, so clearing it also empties any list handed
			 // out earlier.
			 listitem.clear();
			 myCursor.requery();
			 myCursor.moveToFirst();
			 	while (!myCursor.isAfterLast()) {
			 		 // Column 1 of each row is read.
			 		 listitem.add(myCursor.getString(1));
			 		 myCursor.moveToNext();
			 	}
			 	return listitem;
			 
			}
}
