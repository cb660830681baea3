/*
 * Defines the app's SQLite database "Nuntio" at version 1 and creates its tables through Android's
 * SQLiteOpenHelper. When the database is first opened and does not exist yet, the framework calls
 * onCreate, which runs CreateTables to issue four CREATE TABLE statements in turn. mynews and
 * recent share one column layout with a unique code, while bookmark and saves share a second
 * layout with an auto-incrementing id. Each table step catches its own failure and shows it as a
 * short toast, so one failed statement does not stop the others.
 */
package com.jaltavik.nuntio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

public class NewsSqlHelper extends SQLiteOpenHelper {
    /**
     * File name given to SQLiteOpenHelper; together with DATABASE_VERSION it decides whether
     * onCreate or onUpgrade runs when the database is opened.
     */
    static final String DATABASE_NAME = "Nuntio";

    private  Context context;

    public NewsSqlHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context=context;
    }

    /**
     * Raising this makes the framework call onUpgrade on existing databases, which runs no
     * statements, so an existing file keeps only the tables it already has because onCreate is not
     * run again.
     */
    static final int DATABASE_VERSION = 1;
    static final String DATABASE_TABLE = "favourites";


    @Override
    public void onCreate(SQLiteDatabase db) {
        CreateTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }



    private void Table_news(SQLiteDatabase db){
        try{
            // IF NOT EXISTS makes a repeated call do nothing. UNIQUE(code) makes a second row with
            // the same code fail the constraint, and inserted_at is NOT NULL with no default, so
            // every insert must supply it.
            db.execSQL("CREATE TABLE IF NOT EXISTS `mynews` (  `id` INTEGER NOT NULL  ,  `code` varchar(250) DEFAULT NULL,"+
                    "`city` varchar(250) DEFAULT NULL,"+
                    "`city_code` varchar(250) DEFAULT NULL,"+
                    "`countryCode` varchar(250) DEFAULT NULL,"+
                    "`mobileUrl` varchar(250) DEFAULT NULL,"+
                    "`name` varchar(250) DEFAULT NULL,"+
                    "`description` varchar(250) DEFAULT NULL,"+
                    "`normalUrl` varchar(250) DEFAULT NULL,"+
                    "`type` varchar(250) DEFAULT NULL,"+
                    "`category` varchar(500) DEFAULT NULL,"+
                    "`state` varchar(250) DEFAULT NULL,"+
                    "`twitterUrl` varchar(250) DEFAULT NULL,"+
                    "`LogoUrl` varchar(250) DEFAULT NULL,"+
                    "`inserted_at` int(11) NOT NULL,"+
                    "`logo` BLOB,"+
                    "UNIQUE(code)"+
                    ",PRIMARY KEY (id))");
                   Log.i("onCreate","Table_news Successfully");

        }catch (Exception e){
            // The exception is shown and swallowed, so onCreate still goes on to create the next
            // table.
            Toast.makeText(this.context,"Error"+e.getMessage(),Toast.LENGTH_SHORT).show();
        }



    }



    private void Table_recent(SQLiteDatabase db){
        try{
            // Same columns, in the same order, as mynews. Recent_WebViews reads this table by
            // column index, 0 for id through 14 for inserted_at, so adding or reordering columns
            // here shifts what it reads.
            db.execSQL("CREATE TABLE IF NOT EXISTS `recent` (  `id` INTEGER NOT NULL  ,  `code` varchar(250) DEFAULT NULL,"+
                    "`city` varchar(250) DEFAULT NULL,"+
                    "`city_code` varchar(250) DEFAULT NULL,"+
                    "`countryCode` varchar(250) DEFAULT NULL,"+
                    "`mobileUrl` varchar(250) DEFAULT NULL,"+
                    "`name` varchar(250) DEFAULT NULL,"+
                    "`description` varchar(250) DEFAULT NULL,"+
                    "`normalUrl` varchar(250) DEFAULT NULL,"+
                    "`type` varchar(250) DEFAULT NULL,"+
                    "`category` varchar(500) DEFAULT NULL,"+
                    "`state` varchar(250) DEFAULT NULL,"+
                    "`twitterUrl` varchar(250) DEFAULT NULL,"+
                    "`LogoUrl` varchar(250) DEFAULT NULL,"+
                    "`inserted_at` int(11) NOT NULL,"+
                    "`logo` BLOB,"+
                    "UNIQUE(code)"+
                    ",PRIMARY KEY (id))");

            Log.i("onCreate","Table_recent Successfully");


        }catch (Exception e){
            Toast.makeText(this.context,"Error"+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }






    private void Table_bookmark(SQLiteDatabase db){
        try{
            // AUTOINCREMENT gives each new row an id larger than any used before, so ids of
            // deleted rows are not handed out again; apart from id, inserted_at is the only column
            // an insert must fill.
            db.execSQL("CREATE TABLE IF NOT EXISTS `bookmark` (  `id` INTEGER PRIMARY KEY AUTOINCREMENT" +
                    " NOT NULL  " +
                    ", `Page_name`" +
                    " varchar(250) DEFAULT NULL,"+
                    "`NewsWebName` varchar(250) DEFAULT NULL,"+
                    "`Page_url` varchar(250) DEFAULT NULL,"+
                    "`LogoUrl` varchar(250) DEFAULT NULL,"+
                    "`inserted_at` int(11) NOT NULL,"+
                    "`Logo` BLOB" +
                    ")");

            Log.i("onCreate","Table_bookmark Successfully");


        }catch (Exception e){
            Toast.makeText(this.context,"Error"+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }



    private void Table_saves(SQLiteDatabase db){
        try{
            // Same layout as bookmark, kept as a separate table.
            db.execSQL("CREATE TABLE IF NOT EXISTS `saves` (  `id` INTEGER PRIMARY KEY AUTOINCREMENT" +
                    " NOT NULL  " +
                    ", `Page_name`" +
                    " varchar(250) DEFAULT NULL,"+
                    "`NewsWebName` varchar(250) DEFAULT NULL,"+
                    "`Page_url` varchar(250) DEFAULT NULL,"+
                    "`LogoUrl` varchar(250) DEFAULT NULL,"+
                    "`inserted_at` int(11) NOT NULL,"+
                    "`Logo` BLOB" +
                    ")");

            Log.i("onCreate","Table_recent Successfully");


        }catch (Exception e){
            Toast.makeText(this.context,"Error"+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }




    private void CreateTables(SQLiteDatabase db){

        // The order of these calls does not matter, because no table refers to another.
        Table_news(db);
        Table_recent(db);
        Table_bookmark(db);
        Table_saves(db);
    }

}
