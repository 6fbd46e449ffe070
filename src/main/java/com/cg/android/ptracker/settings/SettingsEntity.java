/*
 * Maps one row of the ZUSERSETTING table to a plain Java object through ORMLite, with one field
 * per column, each named exactly as its column. It holds no logic: every field has a getter and a
 * setter that copy the value without checks, and ORMLite fills the fields directly from the
 * annotations. Column types follow the Java types chosen here: ints for most entries, floats for
 * the cycle and duration values, a long for ZDAILYREMINDERTIME, and strings for the phrase, font,
 * music, passcode and theme names.
 */
package com.cg.android.ptracker.settings;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * No constructor is declared, so ORMLite creates instances through the implicit no-argument one
 * when it reads rows.
 */
@DatabaseTable(tableName = "ZUSERSETTING")
public class SettingsEntity {

    /**
     * The first six fields are private and can be reached only through the accessors below.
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
     * From here on the fields are package-private, so classes in this package can read or write
     * them without the accessors.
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
    /**
     * Declared on one line with its annotation, and mapped the same way as the fields above.
     */
    @DatabaseField(columnName = "ZWEIGHTTYPE") int ZWEIGHTTYPE;
    /**
     * Stored as float, so a fractional value such as 28.5 survives a round trip; an int here would
     * truncate it to 28.
     */
    @DatabaseField(columnName = "ZAVERAGECYCLE")
    float ZAVERAGECYCLE;
    @DatabaseField(columnName = "ZAVERAGEDURATION")
    float ZAVERAGEDURATION;
    /**
     * A long column, unlike the int fields, so values beyond the int range are kept whole.
     */
    @DatabaseField(columnName = "ZDAILYREMINDERTIME")
    long ZDAILYREMINDERTIME;
    @DatabaseField(columnName = "ZDEFAULTCYCLE")
    float ZDEFAULTCYCLE;
    @DatabaseField(columnName = "ZDEFAULTDURATION")
    float ZDEFAULTDURATION;
    /**
     * String columns read back as null when the row holds no value, so callers should expect null
     * from these getters.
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
     * Accessors only copy values; nothing reaches the database until a DAO saves the object.
     */
    public int getZ_PK() {
        return Z_PK;
    }

    /**
     * The parameter differs from the field only in case, so the plain assignment reaches the field
     * without this.
     */
    public void setZ_PK(int z_PK) {
        Z_PK = z_PK;
    }

    public int getZ_ENT() {
        return Z_ENT;
    }

    public void setZ_ENT(int z_ENT) {
        Z_ENT = z_ENT;
    }

    public int getZ_OPT() {
        return Z_OPT;
    }

    public void setZ_OPT(int z_OPT) {
        Z_OPT = z_OPT;
    }

    public int getZAUTOCYCLE() {
        return ZAUTOCYCLE;
    }

    /**
     * Here the parameter has the same name as the field and shadows it, so this. is needed;
     * without it the parameter would be assigned to itself and the field would stay unchanged.
     */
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
     * The float getters and setters pass the value through without rounding.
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
     * Returns the raw long as stored; no conversion is applied in this class.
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

    /**
     * Last accessor pair; like the others, it neither validates the value nor tells anyone that it
     * changed.
     */
    public String getZTHEMENAME() {
        return ZTHEMENAME;
    }

    public void setZTHEMENAME(String ZTHEMENAME) {
        this.ZTHEMENAME = ZTHEMENAME;
    }
}
