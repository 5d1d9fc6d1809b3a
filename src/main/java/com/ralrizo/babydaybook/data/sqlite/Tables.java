/*
 * Holds the string constants of the SQLite schema: table and column names, plus the fixed values
 * some columns store, such as gender, daily action type and side. SqliteHelper builds its column
 * definitions from these keys, so renaming a value here changes the column only in newly created
 * databases; the upgrade steps write column names literally. A few strings repeat, e.g. notes in
 * daily_actions and growth, and temperature as both a column and a type value.
 */
package com.ralrizo.babydaybook.data.sqlite;

import java.util.ArrayList;

public class Tables {

    //Table baby---------------------------------------------------------------------------------------------------------------------------------------------
    public static final String TABLE_BABIES = "babies";
    public static final String KEY_BABY_NAME = "name";
    /**
     * Holds BABY_GENDER_BOY or BABY_GENDER_GIRL; '' by default.
     */
    public static final String KEY_BABY_GENDER = "gender";
    public static final String BABY_GENDER_BOY = "boy";
    public static final String BABY_GENDER_GIRL = "girl";
    /**
     * birthday and expected_birthday are LONG with default 0; is_premature is an INTEGER with
     * default 0.
     */
    public static final String KEY_BABY_BIRTHDAY = "birthday";
    public static final String KEY_BABY_IS_PREMATURE = "is_premature";
    public static final String KEY_BABY_EXPECTED_BIRTHDAY = "expected_birthday";
    public static final String KEY_BABY_PHOTO_BASE64 = "photo_base64"; //Photo saved as base64 encoded string
    public static final String KEY_BABY_UI_COLOR = "ui_color";

    /**
     * INTEGER, default 1 for new rows; SqliteUpgrade_260 set 0 on babies that already existed.
     */
    public static final String KEY_BABY_CONVERT_UNITS = "convert_units";

    /**
     * TEXT in babies, '' by default; the DA_TYPE_* values below are what daily_actions.type
     * stores.
     */
    public static final String KEY_BABY_DA_TYPES_CONFIG = "da_types_config";
    public static final String DA_TYPE_BREASTFEEDING = "breastfeeding";
    public static final String DA_TYPE_BOTTLE = "bottle";
    public static final String DA_TYPE_DRINK = "drink";
    public static final String DA_TYPE_FOOD = "food";
    public static final String DA_TYPE_MEDICINE = "medicine";
    public static final String DA_TYPE_DIAPER_CHANGE = "diaper_change";
    public static final String DA_TYPE_BATH = "bath";
    public static final String DA_TYPE_PUMP = "pump";
    public static final String DA_TYPE_SLEEPING = "sleeping";
    /**
     * Same text as KEY_DA_TEMPERATURE, which names a column rather than a type.
     */
    public static final String DA_TYPE_TEMPERATURE = "temperature";
    public static final String DA_TYPE_POTTY = "potty";
    public static final String DA_TYPE_TUMMY_TIME = "tummy_time";
    public static final String DA_TYPE_PLAYTIME = "playtime";
    public static final String DA_TYPE_WALKING_OUTSIDE = "walking_outside";
    public static final String DA_TYPE_OTHER_ACTIVITY = "other";
    /**
     * Holds each of the fifteen DA_TYPE_* constants once, breastfeeding first and other last.
     */
    public static final String[] DEFAULT_DA_TYPES_ARRAY = {DA_TYPE_BREASTFEEDING, DA_TYPE_BOTTLE, DA_TYPE_DIAPER_CHANGE, DA_TYPE_SLEEPING, DA_TYPE_FOOD, DA_TYPE_DRINK, DA_TYPE_PUMP, DA_TYPE_BATH, DA_TYPE_POTTY, DA_TYPE_MEDICINE, DA_TYPE_TEMPERATURE, DA_TYPE_TUMMY_TIME, DA_TYPE_PLAYTIME, DA_TYPE_WALKING_OUTSIDE, DA_TYPE_OTHER_ACTIVITY};
    /**
     * Package-private mutable list, filled by the static block when the class loads; entries are
     * quoted like SQL string literals, e.g. sleeping becomes 'sleeping'.
     */
    static ArrayList<String> quotedDaTypes = new ArrayList<>();

    static{
        quotedDaTypes.add("'" + DA_TYPE_SLEEPING + "'");
        quotedDaTypes.add("'" + DA_TYPE_BREASTFEEDING + "'");
        quotedDaTypes.add("'" + DA_TYPE_TUMMY_TIME + "'");
        quotedDaTypes.add("'" + DA_TYPE_PLAYTIME + "'");
        quotedDaTypes.add("'" + DA_TYPE_WALKING_OUTSIDE + "'");
    }


    //Table daily_actions--------------------------------------------------------------------------------------------------------------------------------------------
    public static final String TABLE_DAILY_ACTIONS = "daily_actions";
    /**
     * Also a column of groups and growth; in all three tables it holds the owning baby's uid.
     */
    public static final String KEY_BABY_UID = "baby_uid";
    public static final String KEY_DA_TYPE = "type"; //breastfeeding, bottle, diaper...
    /**
     * start_millis and end_millis are LONG, default 0, and SqliteHelper indexes both.
     */
    public static final String KEY_DA_START_MILLIS = "start_millis";
    public static final String KEY_DA_END_MILLIS = "end_millis";
    /**
     * Added to older databases by SqliteUpgrade_277.
     */
    public static final String KEY_DA_PAUSE_MILLIS = "pause_millis";
    public static final String KEY_DA_NOTES = "notes";
    /**
     * Holds DA_SIDE_LEFT, DA_SIDE_RIGHT, DA_SIDE_BOTH or ''.
     */
    public static final String KEY_DA_SIDE = "side";
    /**
     * volume and temperature are REAL; pee, poo and hair_wash are INTEGER; all default to 0.
     */
    public static final String KEY_DA_VOLUME = "volume";
    public static final String KEY_DA_PEE = "pee";
    public static final String KEY_DA_POO = "poo";
    public static final String KEY_DA_HAIR_WASH = "hair_wash";
    public static final String KEY_DA_TEMPERATURE = "temperature";
    public static final String KEY_DA_GROUP_UID = "group_uid"; //uid of the group of that daily action

    public static final String DA_SIDE_LEFT = "left";
    public static final String DA_SIDE_RIGHT = "right";
    public static final String DA_SIDE_BOTH = "both";

    //Table groups (used for foods/bottle types, medicines etc)------------------------------------------------------------------------
    public static final String TABLE_GROUPS = "groups";
    /**
     * Holds a DA_TYPE_* value; the same title may repeat for different babies, since
     * SqliteUpgrade_200 made groups per baby.
     */
    public static final String KEY_GROUP_DA_TYPE = "daily_action_type";
    public static final String KEY_GROUP_TITLE = "title";


    //GROWTH table
    public static final String TABLE_GROWTH = "growth";
    public static final String KEY_GROWTH_DATE_MILLIS = "date_millis";
    public static final String KEY_GROWTH_WEIGHT = "weight";
    public static final String KEY_GROWTH_HEIGHT = "height";
    public static final String KEY_GROWTH_HEAD_SIZE = "head_size";
    public static final String KEY_GROWTH_NOTES = "notes";

    //Common to all tables
    public static final String KEY_UID = "uid";
    /**
     * LONG, default 0; SqliteUpgrade_241 and SqliteUpgrade_260 set -2 on some existing rows.
     */
    public static final String KEY_SVT = "svt";
    public static final String KEY_USER_UID = "user_uid";

}
