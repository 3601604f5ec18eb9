/*
 * Keeps a local SQLite copy of three downloaded lists: radios, key/value application properties,
 * and language rows of four values each. Each method works through the static helper `base`, so
 * `init` must run before any other call, and a second `init` closes the earlier helper. The
 * `create` methods insert one row per call and the `getList` methods rebuild model objects from
 * every row. `deleteRadioData` empties all three tables before a refill. `createRadio` also writes
 * the logo into the shared preferences of SplashBaseActivity.
 */
package radio.fm.web.cbien.web.business.web;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import radio.fm.web.ads.SplashBaseActivity;
import radio.fm.web.cbien.web.model.Application;
import radio.fm.web.cbien.web.model.Language;
import radio.fm.web.cbien.web.model.Radio;

/**
 * The local base: the radios, the application properties and the language rows of the last
 * download, read back when the data version has not changed.
 */
public class Rbase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "rbase.db";
    /**
     * Raising this number makes the platform call onUpgrade, which drops all three tables, so
     * every kept row is lost until the next download.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_RADIO = "cbien_radio_pro";
    private static final String TABLE_APPLICATION = "cbien_application_pro";
    private static final String TABLE_LANGUAGE = "cbien_language_pro";

    /**
     * Null until init runs; every static method below would throw a NullPointerException before
     * that.
     */
    private static Rbase base;

    private Rbase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No table has a primary key or unique column, so inserting the same radio, key or
        // language twice keeps two rows, and the readers return both.
        db.execSQL("CREATE TABLE " + TABLE_RADIO + " (reference TEXT, libelle TEXT, url TEXT, logo TEXT,"
                + " foreground TEXT, background_color TEXT, logo_visible INTEGER, visible INTEGER,"
                + " type_radio TEXT, pos_rad INTEGER, postkey TEXT, new_comment TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_APPLICATION + " (cle TEXT, valeur TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_LANGUAGE + " (cle TEXT, valeur1 TEXT, valeur2 TEXT, valeur3 TEXT, valeur4 TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RADIO);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPLICATION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LANGUAGE);
        // Recreating the tables with the same statements keeps the columns in step with what the
        // readers ask for by name.
        onCreate(db);
    }

    /**
     * Opens the base of this context; the base opened before, if any, is closed.
     */
    public static void init(Context context) {
        // Closing the earlier helper before replacing it avoids leaving two open helpers on the
        // same file.
        if (base != null)
            base.close();
        base = new Rbase(context);
    }

    /**
     * Keeps the radio, and its logo under the preference "reference_bitmap" where
     * BaseActivity.setRadioImage reads it.
     */
    public static void createRadio(Radio radio) {
        ContentValues values = new ContentValues();
        values.put("reference", radio.getReference());
        values.put("libelle", radio.getLibelle());
        values.put("url", radio.getUrl());
        values.put("logo", radio.getLogo());
        values.put("foreground", radio.getForeground());
        values.put("background_color", radio.getBackgroundColor());
        // SQLite has no boolean type, so the flags are kept as 1 or 0; getListRadio turns only 1
        // back into true.
        values.put("logo_visible", radio.isLogoVisible() ? 1 : 0);
        values.put("visible", radio.isVisible() ? 1 : 0);
        values.put("type_radio", radio.getTypeRadio());
        // If pos_rad is null, put writes an SQL NULL, and getListRadio reads it back as null
        // rather than 0.
        values.put("pos_rad", radio.getPosRad());
        values.put("postkey", radio.getPostkey());
        values.put("new_comment", radio.getNewComment());
        // insert returns -1 on failure instead of throwing, and the result is not checked, so a
        // failed row is silently skipped.
        base.getWritableDatabase().insert(TABLE_RADIO, null, values);

        // A radio without a logo writes no preference, so any value written earlier under its key
        // stays.
        if (radio.getLogo() != null) {
            SplashBaseActivity.initSharedPreference();
            SplashBaseActivity.edit.putString(radio.getReference() + "_bitmap", radio.getLogo());
            SplashBaseActivity.edit.commit();
        }
    }

    public static void createApplication(Application application) {
        ContentValues values = new ContentValues();
        values.put("cle", application.getKey());
        values.put("valeur", application.getValue());
        // Keys are not unique: a second pair with the same key is added beside the first, not in
        // place of it.
        base.getWritableDatabase().insert(TABLE_APPLICATION, null, values);
    }

    public static void createLanguage(Language language) {
        ContentValues values = new ContentValues();
        values.put("cle", language.getKey());
        values.put("valeur1", language.getValue1());
        values.put("valeur2", language.getValue2());
        values.put("valeur3", language.getValue3());
        values.put("valeur4", language.getValue4());
        base.getWritableDatabase().insert(TABLE_LANGUAGE, null, values);
    }

    public static List<Radio> getListRadio() {
        List<Radio> list = new ArrayList<>();
        // No ORDER BY is given, so the rows come in no requested order; a caller that needs
        // pos_rad order must sort the list.
        Cursor cursor = base.getReadableDatabase().query(TABLE_RADIO, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            Radio radio = new Radio();
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, so any
            // column renamed in onCreate must also be renamed here.
            radio.setReference(cursor.getString(cursor.getColumnIndexOrThrow("reference")));
            radio.setLibelle(cursor.getString(cursor.getColumnIndexOrThrow("libelle")));
            radio.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
            radio.setLogo(cursor.getString(cursor.getColumnIndexOrThrow("logo")));
            radio.setForeground(cursor.getString(cursor.getColumnIndexOrThrow("foreground")));
            radio.setBackgroundColor(cursor.getString(cursor.getColumnIndexOrThrow("background_color")));
            radio.setLogoVisible(cursor.getInt(cursor.getColumnIndexOrThrow("logo_visible")) == 1);
            radio.setVisible(cursor.getInt(cursor.getColumnIndexOrThrow("visible")) == 1);
            radio.setTypeRadio(cursor.getString(cursor.getColumnIndexOrThrow("type_radio")));
            int pos = cursor.getColumnIndexOrThrow("pos_rad");
            // getInt gives 0 for a NULL cell, so isNull is checked first to keep an absent
            // position apart from position 0.
            radio.setPosRad(cursor.isNull(pos) ? null : cursor.getInt(pos));
            radio.setPostkey(cursor.getString(cursor.getColumnIndexOrThrow("postkey")));
            radio.setNewComment(cursor.getString(cursor.getColumnIndexOrThrow("new_comment")));
            list.add(radio);
        }
        // The cursor is closed only after the loop; an exception while reading a row would leave
        // it open.
        cursor.close();
        return list;
    }

    public static List<Application> getListApplication() {
        List<Application> list = new ArrayList<>();
        Cursor cursor = base.getReadableDatabase().query(TABLE_APPLICATION, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // Each row becomes one Application built from cle then valeur, in that order; an empty
            // table gives an empty list, never null.
            list.add(new Application(cursor.getString(cursor.getColumnIndexOrThrow("cle")),
                    cursor.getString(cursor.getColumnIndexOrThrow("valeur"))));
        }
        cursor.close();
        return list;
    }

    public static List<Language> getListLanguage() {
        List<Language> list = new ArrayList<>();
        Cursor cursor = base.getReadableDatabase().query(TABLE_LANGUAGE, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // The four values go to the constructor in column order valeur1 to valeur4.
            list.add(new Language(cursor.getString(cursor.getColumnIndexOrThrow("cle")),
                    cursor.getString(cursor.getColumnIndexOrThrow("valeur1")),
                    cursor.getString(cursor.getColumnIndexOrThrow("valeur2")),
                    cursor.getString(cursor.getColumnIndexOrThrow("valeur3")),
                    cursor.getString(cursor.getColumnIndexOrThrow("valeur4"))));
        }
        cursor.close();
        return list;
    }

    /**
     * Empties the three tables; the three downloads that follow refill them.
     */
    public static void deleteRadioData() {
        // The three deletes are separate statements, so an interruption between them can leave
        // some tables emptied and others still full.
        SQLiteDatabase db = base.getWritableDatabase();
        db.delete(TABLE_RADIO, null, null);
        db.delete(TABLE_APPLICATION, null, null);
        db.delete(TABLE_LANGUAGE, null, null);
    }
}
