/*
 * Static SQLite access for the class, subject, book, section and exercise tables, all run through
 * one shared connection taken from DatabaseHelper when the class loads. Each read method builds a
 * raw query, sizes a result array from the cursor's row count and copies columns in order, so
 * callers index results by column position. A book's purchase state is a hash of a fixed prefix,
 * the book id and a caller-supplied and_id. setPurchaseBook writes this hash and ver_purcase
 * recomputes it, while getListBooks and getBookTitle turn it plus the deleted flag into a "0", "1"
 * or "2" code.
 */
package com.calvevik.create.gdz.db;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvevik.create.gdz.md5;

public class querySet extends Activity {

		/*List of tables*/
		private static final String	T_selClass = 			"selClass";
		private static final String	T_Klass = 				"Klass";
		private static final String	T_subject =				"subject";
		private static final String	T_klass2subject2book = 	"klass2subject2book";
		private static final String	T_book = 				"book";
		private static final String	T_section = 			"section";
		private static final String	T_exercize =			"exercize";
	
    /**
     * Fetched once at class initialisation and shared by every method; none of the methods here
     * close it.
     */
    private static SQLiteDatabase database = DatabaseHelper.getDb();
    /**
     * Prefix hashed together with the book id and and_id; changing it makes every load value
     * already stored fail ver_purcase.
     */
    private final static String purchase_string = "chego_ty_siuda_zalez?2012///";
	
	/**
	 * Returns the name column of every Klass row as ints, highest id first; an empty table gives
	 * an empty array because moveToFirst on an empty cursor leaves it after the last row.
	 */
	public static int[] getKlass (){
	
		/* SQL Select query */
		String selectQuery = "SELECT name FROM Klass ORDER BY id DESC;";
		Cursor c = database.rawQuery(selectQuery, null);

		int[] klass = new int[c.getCount()]; 
		int i=0;
		c.moveToFirst();
		if  (!c.isAfterLast()) {
			 do {
				 klass[i] = c.getInt(0);
				 i++;
			 } while (c.moveToNext());
		}			
		c.close();
		return klass;
	}

	/**
	 * Overwrites the class column of the selClass row with rowid 1; update never inserts, so with
	 * no such row nothing is stored and getSelClass keeps returning 0.
	 */
	public static void setSelClass(int class0) {
		ContentValues updateValues = new ContentValues();
		
		updateValues.put("class", class0);
		database.update(T_selClass, updateValues, "rowid='1'", null);
	}
	/**
	 * Reads back the value stored by setSelClass, or 0 when that row is missing.
	 */
	public static int getSelClass (){

		/* SQL Select query */
		String selectQuery = "SELECT class FROM selClass WHERE rowid = '1' LIMIT 1 ;";
		Cursor c = database.rawQuery(selectQuery, null);

		int klass = 0;
		c.moveToFirst();
		if  (!c.isAfterLast()) {
			 do {
				 klass = c.getInt(0);
			 } while (c.moveToNext());
		}		
		c.close();
		return klass;
	}
	
	/**
	 * klass is a class name, not an id: the join finds the Klass row whose name equals it, follows
	 * klass2subject2book to subjects, and GROUP BY order_by keeps one row per order_by value; each
	 * result row holds id, name and image file name.
	 */
	public static String[][] getSubjects (int klass){
		
		/* SQL Select query */
		String selectQuery = "SELECT s.id, s.name, s.image FROM subject s "+
							 "LEFT JOIN Klass kl ON kl.name = '"+klass+"' " +
							 "LEFT JOIN klass2subject2book ksb ON klass_id = kl.id " +
							 "WHERE s.id = ksb.subject_id " +
							 "GROUP BY s.order_by";
		Cursor c = database.rawQuery(selectQuery, null);

		String[][] subjekts = new String[c.getCount()][c.getColumnCount()]; 
		int i=0;
		
		c.moveToFirst();
		if  (!c.isAfterLast()) {
			 do {
				 subjekts[i][0] = c.getString(0);
				 subjekts[i][1] = c.getString(1);
				 subjekts[i][2] = c.getString(2);
				 i++;
			 } while (c.moveToNext());
		}			
		c.close();
		 
		return subjekts;
	}

	/**
	 * Rows are [name, name2, status, id, type_out], where status is "0" when the stored load hash
	 * fails ver_purcase, otherwise "2" if deleted is "1" and "1" if not; for example a matching
	 * hash with deleted "0" gives "1".
	 */
	public static String[][] getListBooks (int klass, int subject_id, String and_id){
		
		/* SQL Select query */
		String selectQuery = "SELECT b.name, b.name2, b.load, b.id, b.deleted, b.type_out " +
							 "FROM klass2subject2book ksb " +
							 "LEFT JOIN book b ON b.id = ksb.book_id " +
							 "WHERE ksb.klass_id = '"+getKlassId(klass)+"' AND ksb.subject_id = '"+subject_id+"'  ;";
		Cursor c = database.rawQuery(selectQuery, null);

		// Five slots per row although six columns are selected, because load and deleted collapse
		// into the single status entry.
		String[][] listBooks = new String[c.getCount()][5]; 
		int i=0;
		
		c.moveToFirst();
		if (!c.isAfterLast()) {
			 do {
				 listBooks[i][0] = c.getString(0);
				 listBooks[i][1] = c.getString(1);
				 listBooks[i][2] = (ver_purcase(c.getString(2), c.getString(3),and_id))?
						 			((c.getString(4).equals("1"))?"2":"1"):"0";//"2"1"0"
				 listBooks[i][3] = c.getString(3);//id book
				 listBooks[i][4] = c.getString(5);//Attribute answers
				 
				 i++;
			 } while (c.moveToNext());
		}			
		c.close();
		 
		return listBooks;
	}

	/**
	 * Maps a class name to its Klass id, returning 0 when no row matches and the last row's id
	 * when several do.
	 */
	private static int getKlassId (int klass){
		
		/* SQL Select query */
		String selectQuery = "SELECT id FROM Klass WHERE name = '"+klass+"'  ;";
		Cursor c = database.rawQuery(selectQuery, null);

		int klass_id = 0;
		
		c.moveToFirst();
		if  (!c.isAfterLast()) {
			 do {
				 klass_id = c.getInt(0);
			 } while (c.moveToNext());
		}			
		c.close();
		 
		return klass_id;
	}

	/**
	 * Returns [title, paragraph, subparagraph, id] for every section of the given book.
	 */
	public static String[][] getSectionFP (int book_id){
		
		/* SQL Select query */
		String selectQuery = "SELECT title, paragraph, subparagraph, id FROM section " +
				 			"WHERE book_id = '"+book_id+"'  ;";
		Cursor c = database.rawQuery(selectQuery, null);

		String[][] sectionFP = new String[c.getCount()][c.getColumnCount()]; 
		int i=0;
		
		c.moveToFirst();
		if  (!c.isAfterLast()) {
			 do {
				 sectionFP[i][0] = c.getString(0);
				 sectionFP[i][1] = c.getString(1);
				 sectionFP[i][2] = c.getString(2);
				 sectionFP[i][3] = c.getString(3);
				 
				 i++;
			 } while (c.moveToNext());
		}			
		c.close();
		 
		return sectionFP;
	}

	/**
	 * COUNT always yields exactly one row, so the loop runs once and the count comes back as a
	 * double.
	 */
	public static double getCountExisize (int _book){ //count
	
		/* SQL Select query */
		String selectQuery = "SELECT COUNT(id) FROM " + "exercize " + "WHERE book_id = '"+_book+"' ;";
	
		Cursor c = database.rawQuery(selectQuery, null);
		
		double count_e = 0;
		
		c.moveToFirst();
		if  (!c.isAfterLast()) {
			 do {
				 count_e = c.getDouble(0);
			 } while (c.moveToNext());
		}
		c.close();
		 
		return count_e;
	}

	/**
	 * Same shape as above, but counts the exercises whose section_id equals section.
	 */
	public static double getCountExisize (int _book, int section){

		/* SQL Select query */
		String selectQuery = "SELECT COUNT(id) FROM " + "exercize " + "WHERE section_id = '"+section+"' ;";

		Cursor c = database.rawQuery(selectQuery, null);

		double count_e = 0;

		c.moveToFirst();
		if  (!c.isAfterLast()) {
			 do {
				 count_e = c.getDouble(0);
			 } while (c.moveToNext());
		}
		c.close();

		return count_e;
	}
	
	/**
	 * Recomputes the hash exactly as setPurchaseBook writes it, so a load value only matches for
	 * the same book id and and_id; a value written for book 7 fails when checked for book 8 or for
	 * another and_id.
	 */
	private static Boolean ver_purcase (String val, String book_id, String and_id){
    	
    	if( md5.encode(purchase_string + book_id + and_id).equals(val) ){
    		return true;
    	} else {
    		return false;
    	}
    }


	/**
	 * Returns [name, name2, status] using the same "0"/"1"/"2" rule as getListBooks; id+"" gives
	 * the same decimal text that setPurchaseBook hashed from its int, e.g. 7 becomes "7". If no
	 * book has the id, all three entries stay null.
	 */
	public static String[] getBookTitle (int id, String and_id){
		/* SQL Select query */
		String selectQuery = "SELECT name, name2, load,deleted FROM book WHERE id = '"+id+"'  ;";
		Cursor c = database.rawQuery(selectQuery, null);
		
		String[] book_title = new String[3];
		
		c.moveToFirst();
		if (!c.isAfterLast()) {
			 do {
				 book_title[0] = c.getString(0);
				 book_title[1] = c.getString(1);
				 book_title[2] = (ver_purcase(c.getString(2), id+"", and_id))?
 			 				((c.getString(3).equals("1"))?"2":"1"):"0";//"2"1"0"
				  
			 } while (c.moveToNext());
		}			
		c.close();

		return book_title;
	}

	/**
	 * Returns [id, page, number] for every exercise of the book.
	 */
	public static String[][] getExersizes (int id){
	
		/* SQL Select query */
		String selectQuery = "SELECT id, page, number FROM " + "exercize " + "WHERE book_id = '"+id+"'  ;";
	
		Cursor c = database.rawQuery(selectQuery, null);
	
		String[][] exersizes = new String[c.getCount()][c.getColumnCount()]; 
		int i=0;
		
		c.moveToFirst();
		if  (!c.isAfterLast()) {
			 do {
				 exersizes[i][0] = c.getString(0);
				 exersizes[i][1] = c.getString(1);
				 exersizes[i][2] = c.getString(2);
				 
				 i++;
			 } while (c.moveToNext());
		}			
		c.close();	
		return exersizes;
	}
	
	/**
	 * limit goes directly into the LIMIT clause, so it accepts SQLite forms such as "10" or "5,10"
	 * (skip 5, take 10).
	 */
	public static String[][] getExersizes (int id, String limit){
		
		/* SQL Select query */
		String selectQuery = "SELECT id, page, number FROM " + "exercize " + "WHERE book_id = '"+id+"' LIMIT "+limit+" ;";
	
		Cursor c = database.rawQuery(selectQuery, null);
	
		String[][] exersizes = new String[c.getCount()][c.getColumnCount()]; 
		int i=0;
		
		c.moveToFirst();
		if  (!c.isAfterLast()) {
			 do {
				 exersizes[i][0] = c.getString(0);
				 exersizes[i][1] = c.getString(1);
				 exersizes[i][2] = c.getString(2);
				 
				 i++;
			 } while (c.moveToNext());
		}			
		c.close();	
		return exersizes;
	}
	
	/**
	 * Filters on section_id equal to type_out rather than on book_id.
	 */
	public static String[][] getExersizes (int id, String limit,int type_out){
		/* SQL Select query */
		String selectQuery = "SELECT id, page, number FROM " + "exercize " + "WHERE section_id ='"+type_out+"' LIMIT "+limit+" ;";
	
		Cursor c = database.rawQuery(selectQuery, null);
	
		String[][] exersizes = new String[c.getCount()][c.getColumnCount()]; 
		int i=0;
		
		c.moveToFirst();
		if  (!c.isAfterLast()) {
			 do {
				 exersizes[i][0] = c.getString(0);
				 exersizes[i][1] = c.getString(1);
				 exersizes[i][2] = c.getString(2);
				 
				 i++;
			 } while (c.moveToNext());
		}			
		c.close();	
		return exersizes;
	}
	
	/**
	 * Stores the purchase hash in load and clears deleted, so getListBooks reports the book as "1"
	 * afterwards.
	 */
	public static void setPurchaseBook(int book, String and_id){
		ContentValues values = new ContentValues();

		String val = md5.encode(purchase_string + book + and_id);
		values.put("load", val);
		values.put("deleted", 0);
		
		database.update(T_book, values, "id=?", new String[]{String.valueOf(book)});
	}

	/**
	 * Returns the url_photo file name of one exercise, or an empty string when no row has that id.
	 */
	public static String getImgName(int exercizeID){
		String selectQuery = "SELECT url_photo FROM exercize WHERE id = '"+exercizeID+"' ;";
	
		Cursor c = database.rawQuery(selectQuery, null);
		String urlImg = "";
		
		c.moveToFirst();
		if  (!c.isAfterLast()) {
			 do {
				 urlImg = c.getString(0);
			 } while (c.moveToNext());
		}			
		c.close();		
		
		return urlImg;
	}

	/**
	 * Only sets deleted to 1 and leaves load untouched, so a purchased book then reports status
	 * "2" rather than "0".
	 */
	public static void delete(int book){
		ContentValues values = new ContentValues();
		values.put("deleted", 1);
		
		database.update(T_book, values, "id=?", new String[]{String.valueOf(book)});
	}
}
