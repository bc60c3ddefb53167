/*
 * Keeps a local list of ads in step with a remote JSON config and decides whether a launch should
 * show one. update downloads the config, stores the enabled flag and frequency through
 * SettingsManager, and deactivates the stored ads. It then adds one row per "custom-ban" or
 * "admob-interstitial" entry, downloading banner images into the external ads folder. isAdToShow
 * reads those settings, the launch count and the BDD ads cursor to pick an ADS_TYPE. The two paths
 * are linked by the same settings keys and the same file-name scheme, the ad id plus ".png".
 */
package com.pelvivan.rhb.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.DisplayMetrics;

import com.pelvivan.rhb.R;
import com.pelvivan.rhb.data.BDD;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsSwitch {

    /**
     * Result of isAdToShow. The ADMOB_INTERSITIAL name is also stored as the action of
     * interstitial rows, which is how isAdToShow recognises them.
     */
    public enum ADS_TYPE{
        ADMOB_INTERSITIAL,
        CUSTOM,
        NONE,
    }

    /**
     * This does network I/O synchronously, so it must not be called on the main thread. If the
     * fetch fails, the stored ads and settings are kept. Once its list is read, all stored ads are
     * deactivated before the list is rebuilt.
     */
    public static void update(Activity activity){
        Context c = activity.getApplicationContext();
        String jsonStr = openJson(c.getString(R.string.ads_url));
        if(jsonStr!=null)
        try{
            BDD bdd = new BDD(c);
            String image;
            JSONObject adsObject = new JSONObject(jsonStr);
            // The flag and frequency are saved before the "ads" array is read, so a missing array
            // leaves the new settings in place beside the old ad rows.
            SettingsManager.getInstance(c).setAdenabled(adsObject.getBoolean("enabled"));
            SettingsManager.getInstance(c).setAdfreq(adsObject.getInt("frequency"));

            JSONArray jsonA = adsObject.getJSONArray("ads");
            bdd.desactiveADS();
            for(int i=0; i<jsonA.length(); i++) {
                JSONObject jObject  = jsonA.getJSONObject(i);
                if(jObject.getString("type").compareTo("custom-ban")==0){
                    String ppImage = "image-xhdpi";
                    DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                    // Picks the banner variant for the screen. Low and medium densities use
                    // "image-mdpi" and high uses "image-hdpi"; extra-high and any other value,
                    // e.g. a 480 dpi screen, fall to "image-xhdpi".
                    switch(displayMetrics.densityDpi){
                        case DisplayMetrics.DENSITY_LOW:
                        case DisplayMetrics.DENSITY_MEDIUM:
                            ppImage = "image-mdpi";
                            break;
                        case DisplayMetrics.DENSITY_HIGH:
                            ppImage = "image-hdpi";
                            break;
                        case DisplayMetrics.DENSITY_XHIGH:
                            ppImage = "image-xhdpi";
                            break;
                        default:
                            ppImage = "image-xhdpi";
                    }
                    image = jObject.getString(ppImage);
                    // The image is fetched only when no file with this id exists yet, so an id
                    // keeps whatever image was saved first.
                    if(!GestionnaireFichier.fileExist(Constants.EXT_PATH_ADS+jObject.getString("id")+".png")){
                        getpicture(image, c, jObject.getString("id") + ".png");
                    }

                    // The row keeps the remote image URL rather than a local path; the local file
                    // is found later by id.
                    bdd.addAds(jObject.getString("id"),jObject.getString("action"),image,jObject.getString("appId"),1);
                }else if(jObject.getString("type").compareTo("admob-interstitial")==0) {
                    // Interstitial rows get an id made from the type and the list index, e.g.
                    // index 2 gives "admob-interstitial2"; entries of any other type are skipped.
                    bdd.addAds(jObject.getString("type")+i,ADS_TYPE.ADMOB_INTERSITIAL.name(),"noUrl","com.pelvivan.adsinterstitialv1",1);
                }
            }

        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Downloads strUrl into the ads folder under the given name. Errors are printed and swallowed,
     * so the caller cannot tell a failed download from a good one.
     */
    private static void getpicture(String strUrl, Context c,String name){
        URL url;
        InputStream input = null;
        OutputStream output;
        try {
            File target = new File(Constants.EXT_PATH_ADS + name);
            // The canonical-path check stops a name such as "../x.png" from writing outside the
            // ads folder; such a name returns without downloading.
            if (!isInsideFolder(new File(Constants.EXT_PATH_ADS), target)) {
                return;
            }
            url = new URL(strUrl);
            input = url.openStream();
            // The folder and its anti-scan file are created only on first use, when the folder is
            // missing.
            if(!GestionnaireFichier.fileExist(Constants.EXT_PATH_ADS)){
                File root = new File(Constants.EXT_PATH_ADS);
                root.mkdirs();
                GestionnaireFichier.addAntiScanFile(Constants.EXT_PATH_ADS);
            }
            output = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[1024];
                int bytesRead = 0;
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                while ((bytesRead = input.read(buffer, 0, buffer.length)) >= 0) {
                    output.write(buffer, 0, bytesRead);
                }
            } catch (IOException e) {
                // A copy that breaks partway leaves no truncated image behind.
                output.close();
                target.delete();
                throw e;
            } finally {
                output.close();
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * The trailing separator stops a sibling folder such as ".../ads2/" from passing as inside
     * ".../ads/".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }
    /**
     * Returns the body with its line breaks removed, because readLine drops them and the lines are
     * joined directly. A non-200 status returns null, while a protocol or I/O error returns
     * whatever text was read so far.
     */
    public static String openJson(String url)  {
        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse response = client.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(content));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } else {
                System.out.println("Failed to download file JSON");
                return null;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }
    public static ADS_TYPE isAdToShow(Context c){
        BDD bdd = new BDD(c);
        Cursor cursor = bdd.getADS();
        System.out.println("nblaunch"+SettingsManager.getInstance(c).getNbLaunch());
        System.out.println("adFreq"+SettingsManager.getInstance(c).getAdfreq());
        // An ad shows on every getAdfreq()-th launch. With a frequency of 3, launches 3, 6 and 9
        // show one. A stored frequency of 0 shows none.
        if(cursor!=null && SettingsManager.getInstance(c).getAdfreq()>0 && (SettingsManager.getInstance(c).getNbLaunch()%SettingsManager.getInstance(c).getAdfreq())==0 && SettingsManager.getInstance(c).getAdenable()){
            // The first row's action picks the type. An interstitial row needs nothing on disk,
            // while any other row counts only if its image file was downloaded; otherwise the
            // result falls through to NONE.
            if(cursor.getString(BDD.COL_ACTION).equals(ADS_TYPE.ADMOB_INTERSITIAL.name())){
                System.out.println(ADS_TYPE.ADMOB_INTERSITIAL);
                return ADS_TYPE.ADMOB_INTERSITIAL;
            }
            String adid = cursor.getString(BDD.COL_ID)+".png";
            if(GestionnaireFichier.fileExist(Constants.EXT_PATH_ADS+adid)){
                System.out.println(ADS_TYPE.CUSTOM);
                return ADS_TYPE.CUSTOM;
            }

        }
        return ADS_TYPE.NONE;
    }
}
