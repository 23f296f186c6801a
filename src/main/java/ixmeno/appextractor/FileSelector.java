/*
 * Shows a full-screen dialog that browses the file system as a list. It reports a chosen file to
 * an OnFileSelectedListener, or in save mode the chosen folder. Callers set a listener and an
 * optional start path, then call show(). currentDir is the only navigation state: showDirectory
 * sets it and rebuilds the adapter, and item taps and the back key both move through it using
 * resolveFile or getParentFile. A null currentDir stands for a built-in root listing of mnt,
 * storage and sdcard. An unreadable folder is never shown empty; the selector sends the user
 * somewhere else instead.
 */
package ixmeno.appextractor;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.extractor.ExtractorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeSet;

public class FileSelector {

    private final Activity activity;
    private OnFileSelectedListener listener;
    private File currentDir;
    private Dialog dialog;
    private ListView listView;
    /**
     * In save mode only directories are listed, and a header row accepts currentDir itself.
     */
    private boolean saveMode;
    /**
     * Suffixes are matched case-insensitively against file names. A file that matches several
     * suffixes is listed once.
     */
    private String[] extensions = null;
    /**
     * Set once the /storage/emulated fallback has run. It is cleared on every item tap.
     */
    private boolean storageFallbackShown = false;
    /**
     * This single suffix is compared with the lowercased file name, so it matches only when
     * written in lowercase.
     */
    private String extensionFilter = null;

    public FileSelector(Activity activityContext, boolean save) {
        activity = activityContext;
        saveMode = save;
        try {
            dialog = new Dialog(activity) {
                @Override
                public boolean onKeyUp(int keyCode, KeyEvent event) {
                    // At the root listing, back closes the dialog. From /storage/emulated/0 it
                    // jumps to /storage and skips the unreadable /storage/emulated. Otherwise it
                    // goes to the parent, and a null parent (for example from the relative
                    // "storage") shows the root listing.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (currentDir == null) {
                            dialog.dismiss();
                        } else {
                            if (currentDir.getPath().equals("storage/emulated/0") || currentDir.getPath().equals("/storage/emulated/0")) {
                                showDirectory(new File("/storage"));
                            } else {
                                showDirectory(currentDir.getParentFile());
                            }
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            };

            listView = new ListView(activity);
            // The header has no item data, so a tap on it reaches resolveFile with a null name.
            if (saveMode) {
                TextView save_textview = new TextView(activity);
                save_textview.setText("Save extracted apps to this directory");
                save_textview.setPadding(40, 40, 40, 40);
                save_textview.setGravity(Gravity.CENTER);
                save_textview.setBackgroundColor(Color.GRAY);
                save_textview.setTextSize(16);
                save_textview.setTypeface(Typeface.DEFAULT_BOLD);
                listView.addHeaderView(save_textview);
            }

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    // getItemAtPosition allows for the header offset and returns null for the
                    // header itself.
                    String fileChosen = (String) listView.getItemAtPosition(position);
                    File targetFile = resolveFile(fileChosen);
                    // Clearing the flag lets the next visit to /storage/emulated fall back again.
                    storageFallbackShown = false;
                    // resolveFile has already handled a tap on the save header.
                    if (fileChosen == null && targetFile == null) {
                        return;
                    }
                    // A null targetFile throws here and the catch shows the root listing. For
                    // example, ".." from the relative "storage" has a null parent.
                    try {
                        if (targetFile.isDirectory()) {
                            showDirectory(targetFile);
                        } else {
                            if (listener != null) {
                                listener.onFileSelected(targetFile);
                            }
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        showDirectory(null);
                    }
                }
            });

            dialog.setContentView(listView);
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        } catch (Exception ex) {
            Log.e("FileSelector", " " + ex.getMessage());
        }
    }

    /**
     * Maps a tapped name to a File. Names resolve against currentDir; at the root listing
     * currentDir is null, so they become relative paths like "storage". That is why both forms of
     * emulated/0 are checked. For the save header: if the folder is writable, it is reported, the
     * dialog closes, and null is returned so the caller stops. If it is not writable, a toast is
     * shown and currentDir is returned so the caller lists it again.
     */
    private File resolveFile(String name) {
        if (name != null) {
            if (name.equals("..")) {
                if (currentDir.getPath().equals("storage/emulated/0") || currentDir.getPath().equals("/storage/emulated/0")) {
                    return new File("/storage");
                } else {
                    return currentDir.getParentFile();
                }
            } else {
                return new File(currentDir, name);
            }
        } else if (saveMode && currentDir != null) {
            if (!currentDir.canWrite()) {
                ExtractorUtils.showToast(activity, "Unable to save to this directory", 3000);
                return new File(currentDir.getPath());
            } else {
                if (listener != null) {
                    listener.onFileSelected(currentDir);
                }
                dialog.dismiss();
            }
        }
        return null;
    }

    private void showDirectory(File dir) {
        ArrayAdapter<String> adapter;
        if (dir == null) {
            currentDir = null;
            // The root listing is fixed. Each row's icon is chosen by testing "/" + name as an
            // absolute path.
            TreeSet<String> dirs = new TreeSet<>();
            TreeSet<String> files = new TreeSet<>();
            dirs.add("mnt");
            dirs.add("storage");
            dirs.add("sdcard");
            ArrayList<String> dirsFilesList = new ArrayList<>(dirs.size() + files.size());
            dirsFilesList.addAll(dirs);
            dirsFilesList.addAll(files);
            dialog.setTitle("/");
            adapter = new ArrayAdapter<String>(activity, R.layout.flist_layout, R.id.itemName, dirsFilesList) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView item = view.findViewById(R.id.itemName);
                    item.setSingleLine(true);
                    ImageView imageView = view.findViewById(R.id.logo);
                    imageView.setImageDrawable(new File("/" + item.getText().toString()).isDirectory() ? activity.getResources().getDrawable(R.drawable.ic_folder) : activity.getResources().getDrawable(ExtractorUtils.getFileIcon(item.getText().toString())));
                    return view;
                }
            };
        } else {
            currentDir = dir;
            File[] listing = dir.listFiles();
            // A missing, unreadable or unlistable directory is handled by path. "/" goes to the root
            // listing. /storage/emulated goes once to /storage/emulated/0, and the flag stops a
            // repeat for the absolute form. Anything else shows a toast and climbs to the parent.
            if (!dir.exists() || !dir.canRead() || listing == null) {
                if (dir.toString().equals("/")) {
                    showDirectory(null);
                    return;
                } else if (dir.toString().equals("storage/emulated") || (dir.toString().equals("/storage/emulated") && !storageFallbackShown)) {
                    // The emulated storage root is usually unreadable; jump to the primary user's storage once
                    storageFallbackShown = true;
                    showDirectory(new File("/storage/emulated/0"));
                    return;
                } else {
                    ExtractorUtils.showToast(activity, "Access denied to " + dir, 3000);
                    // currentDir is already set to dir, so this climbs to dir's parent. A null
                    // parent shows the root listing.
                    showDirectory(currentDir.getParentFile());
                    return;
                }
            }
            TreeSet<String> dirs = new TreeSet<>();
            TreeSet<String> files = new TreeSet<>();
            // "emulated" is always offered under /storage, even when the listing omits it; the
            // TreeSet merges it if the listing has it too.
            if (dir.toString().equals("storage") || dir.toString().equals("/storage")) {
                dirs.add("emulated");
            }
            for (File file : listing) {
                // Unreadable entries are skipped entirely.
                if (file.canRead()) {
                    if (file.isDirectory()) {
                        dirs.add(file.getName());
                    } else if ((extensionFilter == null && extensions == null && !saveMode) || (extensionFilter != null && file.getName().toLowerCase().endsWith(extensionFilter) && !saveMode)) {
                        files.add(file.getName());
                    } else if (extensions != null && extensions.length != 0 && !saveMode) {
                        for (int i = 0; i < extensions.length; i++) {
                            if (file.getName().toLowerCase().endsWith(extensions[i].toLowerCase())) {
                                files.add(file.getName());
                            }
                        }
                    }
                }
            }
            ArrayList<String> dirsFilesList = new ArrayList<>(dirs.size() + files.size());
            // ".." always comes first, then directories, then files. Each group is sorted and free
            // of duplicates because it comes from a TreeSet.
            dirsFilesList.add("..");
            dirsFilesList.addAll(dirs);
            dirsFilesList.addAll(files);
            dialog.setTitle(currentDir.getPath());
            adapter = new ArrayAdapter<String>(activity, R.layout.flist_layout, R.id.itemName, dirsFilesList) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView item = view.findViewById(R.id.itemName);
                    item.setSingleLine(true);
                    ImageView imageView = view.findViewById(R.id.logo);
                    // The folder-or-file icon is decided when the row is drawn, using currentDir
                    // at that moment.
                    imageView.setImageDrawable(new File(currentDir.getPath() + "/" + item.getText().toString()).isDirectory() ? activity.getResources().getDrawable(R.drawable.ic_folder) : activity.getResources().getDrawable(ExtractorUtils.getFileIcon(item.getText().toString())));
                    return view;
                }
            };
        }
        listView.setAdapter(adapter);
    }

    /**
     * Returns this, so it can be chained with show().
     */
    public FileSelector setListener(OnFileSelectedListener fileListener) {
        listener = fileListener;
        return this;
    }

    /**
     * Must be called before show() to take effect. "/" or an empty path selects the root listing.
     */
    public void setStartPath(String pathname) {
        if (pathname.equals("/") || pathname.isEmpty()) {
            currentDir = null;
        } else {
            currentDir = new File(pathname);
        }
    }

    /**
     * The listing for currentDir is built before the dialog appears, so the first frame already
     * shows entries.
     */
    public void show() {
        showDirectory(currentDir);
        dialog.show();
    }

    public interface OnFileSelectedListener {
        void onFileSelected(File folder);
    }
}
