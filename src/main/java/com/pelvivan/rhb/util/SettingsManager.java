/*
 * Wraps one SharedPreferences file in a process-wide singleton. It has typed getters and setters
 * for the ad settings, the launch count, the selected level, a stored date used to count days
 * left, an analytics timestamp and the auto sign-in flag. Each setter writes through its own
 * editor and commits synchronously. The preferences object is fetched lazily from whatever context
 * was last passed to getInstance.
 */
package com.pelvivan.rhb.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsManager {
    private static Context context;
    private SharedPreferences settings;
    private static SettingsManager _instance;
    private SettingsManager(){}

    public static SettingsManager getInstance(Context context){
        // Every call replaces the static context. Once getSettings has cached the preferences, a
        // new context no longer changes which file is used.
        SettingsManager.context = context;
        if(_instance==null)
            _instance = new SettingsManager();
        return _instance;
    }
    private SharedPreferences getSettings(){
        if(settings==null)
            settings = context.getSharedPreferences(Constants.SettingsFileName, 0);
        return settings;
    }

    private void saveString(String key,String value){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(key,value);
        // commit writes synchronously and blocks until the write finishes.
        editor.commit();
    }
    private void saveInt(String key,int value){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt(key, value);
        editor.commit();
    }
    private void saveLong(String key,long value){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putLong(key,value);
        editor.commit();
    }
    private void saveBool(String key,boolean value){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private static final String ANALYTICSDATA = "analytics_data";
    public long getLastAnalyticsDataTime(){
        return getSettings().getLong(ANALYTICSDATA,0);
    }
    public void setLastAnalyticsDataTime(long val){
        saveLong(ANALYTICSDATA,val);
    }

    private static final String ADSENABLE = "ads_enable";
    public void setAdenabled(boolean enabled){
        saveBool(ADSENABLE,enabled);
    }
    private static final String ADSFREQUENCE = "ads_frequence";
    public void setAdfreq(int frequency){
        saveInt(ADSFREQUENCE,frequency);
    }
    public boolean getAdenable(){
        return getSettings().getBoolean(ADSENABLE,false);
    }
    public int getAdfreq(){
        // The frequency defaults to 1, so once ads are enabled every launch qualifies until a
        // value is stored; ads stay off until setAdenabled(true).
        return getSettings().getInt(ADSFREQUENCE,1);
    }

    private static final String NBLAUNCH = "nblaunch";
    public int getNbLaunch(){
        // The count starts at 1, so the first addLaunch stores 2.
        return getSettings().getInt(NBLAUNCH,1);
    }
    public void addLaunch(){
        int nbl = getNbLaunch();
        nbl++;
        saveInt(NBLAUNCH, nbl);
    }

    private static final String SELECTEDLEVEL = "selectedLevel";
    public void setSelectedLevel(RHBLevel level){
        saveString(SELECTEDLEVEL,level.name());
    }
    public RHBLevel getSelectedLevel(){
        String name = getSettings().getString(SELECTEDLEVEL,RHBLevel.tous.name());
        // Names are tested in order; any name that matches none of tous, sixieme, cinquieme or
        // quatrieme yields troisieme.
        return name.equals(RHBLevel.tous.name())?RHBLevel.tous:
                name.equals(RHBLevel.sixieme.name())?RHBLevel.sixieme:
                        name.equals(RHBLevel.cinquieme.name())?RHBLevel.cinquieme:
                                name.equals(RHBLevel.quatrieme.name())?RHBLevel.quatrieme:RHBLevel.troisieme;
    }

    public void setBrevetDay(String date){
        saveString("brevetdate",date);
    }
    public int getDayLeft(){
        int days = 0;
        // The date is stored as a "dd/MM/yyyy" string and parsed with that same pattern.
        String sDate = getSettings().getString("brevetdate","26/06/2015");

        SimpleDateFormat formatter = new SimpleDateFormat ("dd/MM/yyyy");
        ParsePosition pos = new ParsePosition(0);
        Date d;
        try {
            d = formatter.parse(sDate, pos);
        }catch(RuntimeException e) {
            e.printStackTrace();
            return days;
        }
        Date today = new Date(System.currentTimeMillis());
        days = daysBetween(today, d);

        // a date already past is moved forward to the next year
        while (days < 0) {
            // For example, -10 becomes 355 and -400 becomes 330.
            days += 365;
        }

        return days;
    }
    public int daysBetween(Date d1, Date d2){
        // Integer division truncates toward zero, so 36 hours gives 1 and minus 36 hours gives -1;
        // a later d2 gives a positive count.
        return (int)( (d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
    }

    public boolean isAutoSignIn(){
        // Auto sign-in defaults to on until the sign-out button on the score screen stores false.
        return getSettings().getBoolean("autosignin",true);
    }
    public void setAutoSignIn(boolean value){
        saveBool("autosignin",value);
    }
}
