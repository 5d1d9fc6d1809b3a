/*
 * Builds a schema-13 database by hand and lets SqliteAdapter upgrade it. The test first records
 * the schema a fresh install produces and deletes that file. It then writes old tables with shared
 * food and medicine groups and two babies' rows, stamps version 13 and closes the file.
 * Constructing a new adapter opens the file and runs the upgrade chain. The assertions check that
 * old rows survive with new columns at their defaults, that groups are copied per baby, and that
 * the upgraded schema covers every column, type and index of the fresh one.
 */
package com.ralrizo.babydaybook.data.sqlite.upgrades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.data.sqlite.SqliteAdapter;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's SQLite adapter opens a database of schema version 13 (before SqliteUpgrade_14) and
 * upgrades it through SqliteUpgrade: the data stays readable and the schema has every column and
 * index of a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public class SqliteUpgradeTest {

    /**
     * Only these tables are compared, so the old-only foods_types and medicine_types tables
     * created below are not listed.
     */
    private static final String[] TABLES = {"babies", "daily_actions", "groups", "growth"};

    @Test
    public void upgradesDatabaseOfOldSchema() {
        // Flushes pending work so the app's own database file holds the current schema before it
        // is read as the reference.
        DataTestUtil.flush();
        File dbFile = MyApp.getInstance().getDatabasePath(SqliteAdapter.DB_NAME);
        Set<String> freshSchema = schema(dbFile);
        // The reference file is deleted so the old schema is built in an empty file, not on top of
        // the current tables.
        SQLiteDatabase.deleteDatabase(dbFile);

        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        old.execSQL("CREATE TABLE babies (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, uid TEXT DEFAULT '' NOT NULL UNIQUE,"
                + " name TEXT DEFAULT '' NOT NULL, gender TEXT DEFAULT '' NOT NULL, birthday LONG DEFAULT 0 NOT NULL,"
                + " photo_filename TEXT DEFAULT '' NOT NULL, ui_color TEXT DEFAULT '' NOT NULL)");
        old.execSQL("CREATE TABLE daily_actions (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, uid TEXT DEFAULT '' NOT NULL UNIQUE,"
                + " baby_uid TEXT DEFAULT '' NOT NULL, type TEXT DEFAULT '' NOT NULL, start_millis LONG DEFAULT 0 NOT NULL,"
                + " end_millis LONG DEFAULT 0 NOT NULL, notes TEXT DEFAULT '' NOT NULL, side TEXT DEFAULT '' NOT NULL,"
                + " volume REAL DEFAULT 0 NOT NULL, poo INTEGER DEFAULT 0 NOT NULL, hair_wash INTEGER DEFAULT 0 NOT NULL,"
                + " food_type_uid TEXT DEFAULT '' NOT NULL, medicine_type_uid TEXT DEFAULT '' NOT NULL)");
        old.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, uid TEXT DEFAULT '' NOT NULL UNIQUE,"
                + " daily_action_type TEXT DEFAULT '' NOT NULL, title TEXT DEFAULT '' NOT NULL)");
        // These two tables have nullable columns with no defaults, unlike the other old tables.
        old.execSQL("CREATE TABLE foods_types (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, uid TEXT, title TEXT)");
        old.execSQL("CREATE TABLE medicine_types (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, uid TEXT, title TEXT)");
        // Only b2 gets actions, yet b1 must still end up with its own copy of each group, as the
        // assertion on b1 below shows.
        old.execSQL("INSERT INTO babies (uid, name, gender, birthday) VALUES ('b1', 'Emma', 'girl', 1420070400000), ('b2', 'Liam', 'boy', 1420070400000)");
        // Groups have no baby column here, so one row is shared by all babies, which is what the
        // upgrade must split.
        old.execSQL("INSERT INTO groups (uid, daily_action_type, title) VALUES ('apple', 'food', 'Apple'), ('drops', 'medicine', 'Drops')");
        // da1 refers to group apple through food_type_uid and da2 to drops through
        // medicine_type_uid, and after the upgrade both must still resolve to group titles.
        old.execSQL("INSERT INTO daily_actions (uid, baby_uid, type, start_millis, end_millis, notes, food_type_uid, medicine_type_uid)"
                + " VALUES ('da1', 'b2', 'food', 1430000000000, 1430000600000, 'lunch', 'apple', ''),"
                + " ('da2', 'b2', 'medicine', 1430001000000, 1430001000000, '', '', 'drops')");
        // The stamped version 13 makes the adapter see an older database and upgrade from there.
        // Closing releases the file before the adapter opens it.
        old.setVersion(13);
        old.close();

        SqliteAdapter adapter = new SqliteAdapter(MyApp.getInstance());
        // Flushes work the adapter started, so the upgrade has finished before the reads below.
        DataTestUtil.flush();

        assertEquals(2, adapter.getBabiesList().size());
        Baby liam = adapter.getBaby("b2");
        assertEquals("Liam", liam.getName());
        // Convert units and svt did not exist in the old babies table, so 0 and -2 are the values
        // the upgrade gives existing rows.
        assertEquals(0, liam.getConvertUnits());
        assertEquals(-2L, (long) liam.getSvt());
        DailyAction lunch = adapter.getDailyActionWithGroup("da1");
        assertEquals("lunch", lunch.getNotes());
        assertEquals("Apple", lunch.getGroupTitle());
        assertEquals("Drops", adapter.getDailyActionWithGroup("da2").getGroupTitle());
        // Each baby has its own copy of each shared group; the shared ones are gone.
        assertEquals(1, adapter.getGroupsList("b1", "food").size());
        // The old shared group uid no longer finds any group, since the per-baby copies carry
        // other uids.
        assertNull(adapter.getGroup("apple"));
        // The growth table exists after the upgrade but has no rows, as the old data had none.
        assertTrue(adapter.getGrowthList("b1").isEmpty());

        Set<String> upgradedSchema = schema(dbFile);
        // Leaves only fresh-schema columns and indexes missing from the upgraded database. Extra
        // entries in the upgraded one would not fail, but a changed column type would, because the
        // type is part of each entry.
        freshSchema.removeAll(upgradedSchema);
        assertEquals(new HashSet<String>(), freshSchema);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The upgraded database must carry the asserted current version, 330.
        assertEquals(330, db.getVersion());
        db.close();
    }

    /** Each table's columns and the indexes, as "table.column" and "index.name". */
    private static Set<String> schema(File dbFile) {
        Set<String> schema = new HashSet<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        for (String table : TABLES) {
            Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            while (c.moveToNext()) {
                schema.add(table + "." + c.getString(c.getColumnIndex("name")) + " " + c.getString(c.getColumnIndex("type")));
            }
            c.close();
        }
        // Collects indexes whose names start with IX, which leaves out SQLite's own automatic
        // indexes for UNIQUE columns.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='index' AND name LIKE 'IX_%'", null);
        while (c.moveToNext()) {
            schema.add("index." + c.getString(0));
        }
        c.close();
        db.close();
        return schema;
    }
}
