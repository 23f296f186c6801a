/*
 * Sorts AppInfo entries in place by label, ignoring case, by swapping any pair i<j that is out of
 * order; equal labels have no fixed order.
 */
package ixmeno.appextractor;

public class AppSorter {
    public void sortByLabel(MainActivity.AppInfo[] apps) {
        for (int i = 0; i < apps.length - 1; i++) {
            for (int j = i + 1; j < apps.length; j++) {
                if (apps[i].label.compareToIgnoreCase(apps[j].label) > 0) {
                    MainActivity.AppInfo temp = apps[i];
                    apps[i] = apps[j];
                    apps[j] = temp;
                }
            }
        }
    }
}
