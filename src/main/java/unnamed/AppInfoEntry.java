package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * <p>
 * This entry contains information we can use to determine per-app package information.
 * </p>
 */

public class AppInfoEntry implements Comparable
{
    
    public String name;
    public String packageName;
    public String processName;
    public int uid;
    public String uidName;
    public boolean selected = false;
    public boolean enabled;
    public boolean eligible = false;
    public String toString()
    {
        return getName();
    }
    
    /**
     * load installed apps
     * @param c context
     * @param prefs application settings
     * @return sorted array list of eligible applications
     */
    public static ArrayList loadInstalledApps(Context c, SharedPreferences prefs)
    {
        String applist = prefs.getString(StringDecoder.decode("",""),"");
        StringTokenizer tokenizer =
            new StringTokenizer(applist,  StringDecoder.decode("",""));
        String[] apps = new String[tokenizer.countTokens()];
        int i=0;
        while (tokenizer.hasMoreTokens()) {
            String s = tokenizer.nextToken();
            apps[i] = s;
            i++;
        }
        Arrays.sort(apps);
        
        PackageManager prefman = c.getPackageManager();
        Iterator allowed = prefman.getInstalledApplications(0).iterator();
        ArrayList list = new ArrayList();
        while (allowed.hasNext()) {
            ApplicationInfo app = (ApplicationInfo)allowed.next();
            AppInfoEntry entry = new AppInfoEntry();

            try {
                PackageInfo pi =
                    prefman.getPackageInfo(app.packageName,
                                           PackageManager.GET_PERMISSIONS);
                if (pi != null) {
                    String[] permissions = pi.requestedPermissions;
                    if ( permissions != null ) {
                        for (int p=0;p<permissions.length; p++) {
                            if (permissions[p].equals(StringDecoder.decode("",""))) {
                                entry.setEligible(true);
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            
            if ((app.flags &
                 android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 1) {
            	entry.setEligible(true);
            }

            if (!entry.isEligible()) {
            	continue;
            }

            list.add(entry);
            entry.setEnabled(app.enabled);
            entry.setUid(app.uid);
            entry.setUidName(prefman.getNameForUid(entry.getUid()));
            entry.setProcessName(app.processName);
            entry.setPackageName(app.packageName);
            try {
                entry.setName(prefman.getApplicationLabel(app).toString());
            }
            catch (Exception ex) {
                entry.setName(app.packageName);
            }
           
            int p = Arrays.binarySearch(apps, entry.getUidName());
            if ( p < 0) {
                entry.setSelected(false);
            }
            else {
                entry.setSelected(true);
            }
        }
        Collections.sort(list);
        return list;
    }
    
    /**
     * @return The id
     */
    public int getUid()
    {
        return uid;
    }
    
    /**
     * @return The uid name
     */
    public String getUidName()
    {
        return uidName;
    }
    
    public int compareTo(Object another)
    {
        return toString().compareTo(another.toString());
    }
    
    public boolean isSelected()
    {
        return selected;
    }
    
    public void setEnabled(boolean e)
    {
        enabled = e;
    }
    
    /**
     * @param name The name to set.
     */
    public void setName(String name)
    {
        this.name = name;
    }
    
    /**
     * @param p package name
     */
    public void setPackageName(String p)
    {
        packageName = p;
    }
    
    /**
     * @return name
     */
    public String getName()
    {
        return name;
    }
    
    /**
     * @param p process name
     */
    public void setProcessName(String p)
    {
        processName = p;
    }
    
    /**
     * @param selected The selection to set.
     */
    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
    
    /**
     * @param id The id to set.
     */
    public void setUid(int id)
    {
        this.uid = id;
    }
    
    /**
     * @param n The id name to set.
     */
    public void setUidName(String n)
    {
        this.uidName = n;
    }
    
    public void setEligible(boolean in)
    {
        this.eligible = in;
    }
    
    public boolean isEligible()
    {
        return eligible;
    }
}
