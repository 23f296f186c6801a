/*
 * Backs the installed-app list. Each row shows the label, package name, version and icon from the
 * shared AppInfo array. A row's info button opens AppDialogClickListener's dialog for that row's
 * index. Recycled rows keep their child views in a ViewHolder stored as the view's tag, so the
 * lookups run only when a row is first inflated. On Android TV the info button is hidden.
 */
package ixmeno.appextractor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.extractor.ExtractorUtils;

public class AppListAdapter extends BaseAdapter {
    Context context;
    MainActivity.AppInfo[] apps;

    /**
     * Holds a row's child views. It is stored with setTag and read back when the row is recycled.
     */
    static class ViewHolder {
        ImageView iconView;
        ImageView infoButton;
        TextView labelView;
        TextView packageView;
        TextView versionView;
    }

    public AppListAdapter(Context context, MainActivity.AppInfo[] apps) {
        this.context = context;
        this.apps = apps;
    }

    public int getCount() {
        // The count equals the array length, so getView receives positions from 0 to length-1.
        return apps.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null convertView means there is no row to recycle, so one is inflated and its holder
        // is built.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_layout, null);
            holder = new ViewHolder();
            holder.labelView = convertView.findViewById(R.id.label2);
            holder.packageView = convertView.findViewById(R.id.label);
            holder.versionView = convertView.findViewById(R.id.label3);
            holder.iconView = convertView.findViewById(R.id.logo);
            holder.infoButton = convertView.findViewById(R.id.info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.labelView.setText(apps[position].label);
        holder.packageView.setText(apps[position].packageName);
        holder.versionView.setText(apps[position].version);
        holder.iconView.setImageDrawable(apps[position].icon);
        // A new listener is set on every bind, because a recycled row may have shown another
        // position and the old listener must be replaced.
        if (ExtractorUtils.isAndroidTv(context)) {
            holder.infoButton.setVisibility(View.GONE);
        } else {
            holder.infoButton.setOnClickListener(new AppDialogClickListener(context, position, apps));
        }

        return convertView;
    }
}
