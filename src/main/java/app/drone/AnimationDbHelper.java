/*
 * Creates and opens the SQLite database animations.db at schema version 2. It holds one table of
 * named animations, each with a repeat value and a profile id, and one table of per-step rows with
 * type, delay and sequence number. Any version change drops both tables and rebuilds them empty.
 */
package app.drone;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class AnimationDbHelper extends SQLiteOpenHelper
{
    public AnimationDbHelper(Context context)
    {
        super(context, "animations.db", null, 2);
    }

    public final void onCreate(SQLiteDatabase db)
    {
        String sql = "create table animations( _id integer primary key autoincrement, name TEXT, repeat NUMERIC,prof_id NUMERIC );";
        db.execSQL(sql);
        sql = "create table animation( _id integer primary key autoincrement, anim_id NUMERIC,anim_type NUMERIC,anim_delay NUMERIC,anim_sequence NUMERIC );";
        db.execSQL(sql);
    }

    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.w("ARDrone Flight SQL", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS animations");
        db.execSQL("DROP TABLE IF EXISTS animation");
        // The tables are recreated after the drops so that the database is usable again, though
        // all earlier rows are gone.
        this.onCreate(db);
    }
}
