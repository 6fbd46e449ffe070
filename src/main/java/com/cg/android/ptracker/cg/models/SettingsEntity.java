/*
 * Maps one row of the ZUSERSETTING table to a bean with a getter and setter pair for each of its
 * 28 columns. Each Java field name matches its column name exactly, so a query written with a
 * field name hits the right column. The class declares no constructor, so Java supplies the
 * implicit no-argument one that ORMLite uses to build each row it reads. The accessors only copy
 * values and do no validation or conversion.
 */
package com.cg.android.ptracker.cg.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The table name is taken literally; a table created under a different name will not match this
 * entity.
 */
@DatabaseTable(tableName = "ZUSERSETTING")
public class SettingsEntity {

    /**
     * No field is marked as id or generatedId. ORMLite's id-based DAO calls, such as queryForId,
     * update, refresh and delete by id, need an id field, so rows here are reached through queries
     * and create.
     */
    @DatabaseField(columnName = "Z_PK")
    private int Z_PK;
    @DatabaseField(columnName = "Z_ENT")
    private int Z_ENT;
    @DatabaseField(columnName = "Z_OPT")
    private int Z_OPT;
    @DatabaseField(columnName = "ZAUTOCYCLE")
    private int ZAUTOCYCLE;
    @DatabaseField(columnName = "ZAUTODURATION")
    private int ZAUTODURATION;
    @DatabaseField(columnName = "ZDAILYREMINDERCUSTOMPHRASEOFF")
    private int ZDAILYREMINDERCUSTOMPHRASEOFF;
    @DatabaseField(columnName = "ZDAILYREMINDERENABLE")
    private int ZDAILYREMINDERENABLE;
    /**
     * From here the fields are package-private rather than private, so classes in this package can
     * read and write them directly, bypassing the accessors. ORMLite sets fields by reflection
     * either way.
     */
    @DatabaseField(columnName = "ZNUMOFPERIODSFORAVG")
    int ZNUMOFPERIODSFORAVG;
    @DatabaseField(columnName = "ZOVULATIONDAYS")
    int ZOVULATIONDAYS;
    @DatabaseField(columnName = "ZOVULATIONSHOW")
    int ZOVULATIONSHOW;
    @DatabaseField(columnName = "ZPASSCODEENABLED")
    int ZPASSCODEENABLED;
    @DatabaseField(columnName = "ZPLAYONDEFAULT")
    int ZPLAYONDEFAULT;
    @DatabaseField(columnName = "ZPREGNANTMODE")
    int ZPREGNANTMODE;
    @DatabaseField(columnName = "ZSELECTEDMOODSET")
    int ZSELECTEDMOODSET;
    @DatabaseField(columnName = "ZSELECTEDPERIODLOG")
    int ZSELECTEDPERIODLOG;
    @DatabaseField(columnName = "ZSELECTEDREMINDER")
    int ZSELECTEDREMINDER;
    @DatabaseField(columnName = "ZTEMPREATURETYPE")
    int ZTEMPREATURETYPE;
    @DatabaseField(columnName = "ZWEIGHTTYPE")
    int ZWEIGHTTYPE;
    /**
     * These four columns are floats, unlike the int columns above, so they can hold fractional
     * values.
     */
    @DatabaseField(columnName = "ZAVERAGECYCLE")
    float ZAVERAGECYCLE;
    @DatabaseField(columnName = "ZAVERAGEDURATION")
    float ZAVERAGEDURATION;
    /**
     * Held as a long; no time zone or unit conversion is done here, unlike the date handling in
     * PeriodEntity.
     */
    @DatabaseField(columnName = "ZDAILYREMINDERTIME")
    long ZDAILYREMINDERTIME;
    @DatabaseField(columnName = "ZDEFAULTCYCLE")
    float ZDEFAULTCYCLE;
    @DatabaseField(columnName = "ZDEFAULTDURATION")
    float ZDEFAULTDURATION;
    /**
     * The string columns map to null when the stored column is null, so readers must allow for
     * null.
     */
    @DatabaseField(columnName = "ZDAILYREMINDERCUSTOMPHRASE")
    String ZDAILYREMINDERCUSTOMPHRASE;
    @DatabaseField(columnName = "ZFONTNAME")
    String ZFONTNAME;
    @DatabaseField(columnName = "ZMUSICTITLE")
    String ZMUSICTITLE;
    @DatabaseField(columnName = "ZPASSCODE")
    String ZPASSCODE;
    @DatabaseField(columnName = "ZTHEMENAME")
    String ZTHEMENAME;

    /**
     * Each getter returns the field exactly as ORMLite last set it or as the setter left it.
     */
    public int getZ_PK() {
        return Z_PK;
    }

    /**
     * Setters only change the in-memory object; nothing reaches the table until the entity is
     * written through a DAO.
     */
    public void setZ_PK(int Z_PK) {
        this.Z_PK = Z_PK;
    }

    public int getZ_ENT() {
        return Z_ENT;
    }

    public void setZ_ENT(int Z_ENT) {
        this.Z_ENT = Z_ENT;
    }

    public int getZ_OPT() {
        return Z_OPT;
    }

    public void setZ_OPT(int Z_OPT) {
        this.Z_OPT = Z_OPT;
    }

    /**
     * The int accessors pass any int through, with no check of range or allowed values.
     */
    public int getZAUTOCYCLE() {
        return ZAUTOCYCLE;
    }

    public void setZAUTOCYCLE(int ZAUTOCYCLE) {
        this.ZAUTOCYCLE = ZAUTOCYCLE;
    }

    public int getZAUTODURATION() {
        return ZAUTODURATION;
    }

    public void setZAUTODURATION(int ZAUTODURATION) {
        this.ZAUTODURATION = ZAUTODURATION;
    }

    public int getZDAILYREMINDERCUSTOMPHRASEOFF() {
        return ZDAILYREMINDERCUSTOMPHRASEOFF;
    }

    public void setZDAILYREMINDERCUSTOMPHRASEOFF(int ZDAILYREMINDERCUSTOMPHRASEOFF) {
        this.ZDAILYREMINDERCUSTOMPHRASEOFF = ZDAILYREMINDERCUSTOMPHRASEOFF;
    }

    public int getZDAILYREMINDERENABLE() {
        return ZDAILYREMINDERENABLE;
    }

    public void setZDAILYREMINDERENABLE(int ZDAILYREMINDERENABLE) {
        this.ZDAILYREMINDERENABLE = ZDAILYREMINDERENABLE;
    }

    /**
     * Nothing ties this value to the periods_to_avg preference that PeriodEntity.calculateAverage
     * reads; any copying between them happens elsewhere.
     */
    public int getZNUMOFPERIODSFORAVG() {
        return ZNUMOFPERIODSFORAVG;
    }

    public void setZNUMOFPERIODSFORAVG(int ZNUMOFPERIODSFORAVG) {
        this.ZNUMOFPERIODSFORAVG = ZNUMOFPERIODSFORAVG;
    }

    public int getZOVULATIONDAYS() {
        return ZOVULATIONDAYS;
    }

    public void setZOVULATIONDAYS(int ZOVULATIONDAYS) {
        this.ZOVULATIONDAYS = ZOVULATIONDAYS;
    }

    public int getZOVULATIONSHOW() {
        return ZOVULATIONSHOW;
    }

    public void setZOVULATIONSHOW(int ZOVULATIONSHOW) {
        this.ZOVULATIONSHOW = ZOVULATIONSHOW;
    }

    public int getZPASSCODEENABLED() {
        return ZPASSCODEENABLED;
    }

    public void setZPASSCODEENABLED(int ZPASSCODEENABLED) {
        this.ZPASSCODEENABLED = ZPASSCODEENABLED;
    }

    public int getZPLAYONDEFAULT() {
        return ZPLAYONDEFAULT;
    }

    public void setZPLAYONDEFAULT(int ZPLAYONDEFAULT) {
        this.ZPLAYONDEFAULT = ZPLAYONDEFAULT;
    }

    public int getZPREGNANTMODE() {
        return ZPREGNANTMODE;
    }

    public void setZPREGNANTMODE(int ZPREGNANTMODE) {
        this.ZPREGNANTMODE = ZPREGNANTMODE;
    }

    public int getZSELECTEDMOODSET() {
        return ZSELECTEDMOODSET;
    }

    public void setZSELECTEDMOODSET(int ZSELECTEDMOODSET) {
        this.ZSELECTEDMOODSET = ZSELECTEDMOODSET;
    }

    public int getZSELECTEDPERIODLOG() {
        return ZSELECTEDPERIODLOG;
    }

    public void setZSELECTEDPERIODLOG(int ZSELECTEDPERIODLOG) {
        this.ZSELECTEDPERIODLOG = ZSELECTEDPERIODLOG;
    }

    public int getZSELECTEDREMINDER() {
        return ZSELECTEDREMINDER;
    }

    public void setZSELECTEDREMINDER(int ZSELECTEDREMINDER) {
        this.ZSELECTEDREMINDER = ZSELECTEDREMINDER;
    }

    public int getZTEMPREATURETYPE() {
        return ZTEMPREATURETYPE;
    }

    public void setZTEMPREATURETYPE(int ZTEMPREATURETYPE) {
        this.ZTEMPREATURETYPE = ZTEMPREATURETYPE;
    }

    public int getZWEIGHTTYPE() {
        return ZWEIGHTTYPE;
    }

    public void setZWEIGHTTYPE(int ZWEIGHTTYPE) {
        this.ZWEIGHTTYPE = ZWEIGHTTYPE;
    }

    /**
     * The float getters return the stored value unrounded; any rounding is left to the caller.
     */
    public float getZAVERAGECYCLE() {
        return ZAVERAGECYCLE;
    }

    public void setZAVERAGECYCLE(float ZAVERAGECYCLE) {
        this.ZAVERAGECYCLE = ZAVERAGECYCLE;
    }

    public float getZAVERAGEDURATION() {
        return ZAVERAGEDURATION;
    }

    public void setZAVERAGEDURATION(float ZAVERAGEDURATION) {
        this.ZAVERAGEDURATION = ZAVERAGEDURATION;
    }

    /**
     * Returns the raw stored long without any conversion.
     */
    public long getZDAILYREMINDERTIME() {
        return ZDAILYREMINDERTIME;
    }

    public void setZDAILYREMINDERTIME(long ZDAILYREMINDERTIME) {
        this.ZDAILYREMINDERTIME = ZDAILYREMINDERTIME;
    }

    public float getZDEFAULTCYCLE() {
        return ZDEFAULTCYCLE;
    }

    public void setZDEFAULTCYCLE(float ZDEFAULTCYCLE) {
        this.ZDEFAULTCYCLE = ZDEFAULTCYCLE;
    }

    public float getZDEFAULTDURATION() {
        return ZDEFAULTDURATION;
    }

    public void setZDEFAULTDURATION(float ZDEFAULTDURATION) {
        this.ZDEFAULTDURATION = ZDEFAULTDURATION;
    }

    /**
     * May return null when the column holds no value.
     */
    public String getZDAILYREMINDERCUSTOMPHRASE() {
        return ZDAILYREMINDERCUSTOMPHRASE;
    }

    public void setZDAILYREMINDERCUSTOMPHRASE(String ZDAILYREMINDERCUSTOMPHRASE) {
        this.ZDAILYREMINDERCUSTOMPHRASE = ZDAILYREMINDERCUSTOMPHRASE;
    }

    public String getZFONTNAME() {
        return ZFONTNAME;
    }

    public void setZFONTNAME(String ZFONTNAME) {
        this.ZFONTNAME = ZFONTNAME;
    }

    public String getZMUSICTITLE() {
        return ZMUSICTITLE;
    }

    public void setZMUSICTITLE(String ZMUSICTITLE) {
        this.ZMUSICTITLE = ZMUSICTITLE;
    }

    public String getZPASSCODE() {
        return ZPASSCODE;
    }

    public void setZPASSCODE(String ZPASSCODE) {
        this.ZPASSCODE = ZPASSCODE;
    }

    public String getZTHEMENAME() {
        return ZTHEMENAME;
    }

    /**
     * Storing null here writes a null column on the next save; no default value is applied.
     */
    public void setZTHEMENAME(String ZTHEMENAME) {
        this.ZTHEMENAME = ZTHEMENAME;
    }
}
