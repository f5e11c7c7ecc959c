/*
 * Builds the list of installed apps a user can pick from for per-app handling, each as an
 * AppInfoEntry holding label, package, process, uid and flags. loadInstalledApps reads a delimited
 * list of saved uid names from preferences and walks every installed application. It keeps only
 * those that request one particular permission or carry the system flag, fills each kept entry,
 * and marks it selected when its uid name appears in the saved list. Entries sort by display name,
 * because compareTo and toString both go through getName.
 */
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
    /**
     * True when the entry's uid name was found in the saved list; loading sets it on every kept
     * entry.
     */
    public boolean selected = false;
    public boolean enabled;
    /**
     * Starts false and is only ever switched on during loading; entries that stay false are left
     * out of the returned list.
     */
    public boolean eligible = false;
    public String toString()
    {
        return getName();
    }
    
    /**
     * load installed apps
     * @param context context
     * @param prefs application settings
     * @return sorted array list of eligible applications
     */
    public static ArrayList loadInstalledApps(Context context, SharedPreferences prefs)
    {
        // The saved setting is one string of uid names split on a delimiter; an absent setting
        // yields an empty array, so no entry ends up selected.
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
        // Sorted so the later Arrays.binarySearch lookup is valid, since binarySearch on an
        // unsorted array gives undefined results.
        Arrays.sort(apps);
        
        PackageManager packageManager = context.getPackageManager();
        Iterator installedApps = packageManager.getInstalledApplications(0).iterator();
        ArrayList list = new ArrayList();
        while (installedApps.hasNext()) {
            ApplicationInfo app = (ApplicationInfo)installedApps.next();
            AppInfoEntry entry = new AppInfoEntry();

            // If an app's package info can't be read, the exception is printed rather than failing
            // the load, and the system flag check below still decides.
            try {
                PackageInfo pi =
                    packageManager.getPackageInfo(app.packageName,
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
            
            // FLAG_SYSTEM has the bit value 1, so masking and comparing with 1 tests that bit;
            // system apps are kept even without the permission.
            if ((app.flags &
                 android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 1) {
            	entry.setEligible(true);
            }

            if (!entry.isEligible()) {
            	continue;
            }

            // The entry is added before its fields are filled; the list holds the same object that
            // the following setters change.
            list.add(entry);
            entry.setEnabled(app.enabled);
            entry.setUid(app.uid);
            // Selection is matched on this uid name rather than the package name, so apps that
            // share a uid also share their selected state.
            entry.setUidName(packageManager.getNameForUid(entry.getUid()));
            entry.setProcessName(app.processName);
            entry.setPackageName(app.packageName);
            try {
                // If the label lookup throws, the package name is used as display name so sorting
                // still has a non-null key.
                entry.setName(packageManager.getApplicationLabel(app).toString());
            }
            catch (Exception ex) {
                entry.setName(app.packageName);
            }
           
            // binarySearch returns a negative insertion point when the name is absent, e.g.
            // searching "b" in ["a","c"] gives -2, so any negative result means not saved.
            int p = Arrays.binarySearch(apps, entry.getUidName());
            if ( p < 0) {
                entry.setSelected(false);
            }
            else {
                entry.setSelected(true);
            }
        }
        // Uses compareTo, which orders by the display names returned from toString.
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
    
    /**
     * Compares the display names of both objects through toString, so another can be any object
     * with a non-null string form.
     */
    public int compareTo(Object another)
    {
        return toString().compareTo(another.toString());
    }
    
    public boolean isSelected()
    {
        return selected;
    }
    
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
    
    /**
     * @param name The name to set.
     */
    public void setName(String name)
    {
        this.name = name;
    }
    
    /**
     * @param packageName package name
     */
    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }
    
    /**
     * @return name
     */
    public String getName()
    {
        return name;
    }
    
    /**
     * @param processName process name
     */
    public void setProcessName(String processName)
    {
        this.processName = processName;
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
     * @param uidName The id name to set.
     */
    public void setUidName(String uidName)
    {
        this.uidName = uidName;
    }
    
    public void setEligible(boolean eligible)
    {
        this.eligible = eligible;
    }
    
    public boolean isEligible()
    {
        return eligible;
    }
}
