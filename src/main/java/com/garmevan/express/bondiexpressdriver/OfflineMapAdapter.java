/*
 * Feeds a list view with one row per offline map city, showing its name, a download status label,
 * a progress percentage, the file size and a download icon. The constructor stores the caller's
 * list itself, so later changes to it appear in the rows once the list view refreshes.
 */
package com.garmevan.express.bondiexpressdriver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevan.express.bean.OffineMapCity;

import java.util.ArrayList;

public class OfflineMapAdapter  extends BaseAdapter {

    private Context context;
    private ArrayList<OffineMapCity> arrayList = null;

    public OfflineMapAdapter(Context context, ArrayList<OffineMapCity> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the item id, so ids follow the list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused and only a missing one is inflated; child views are looked up
        // again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.offlinemapitem, null);
        }
        OffineMapCity offineMapCity = arrayList.get(position);
        TextView tvOMICityName = (TextView) convertView.findViewById(R.id.tvOMICityName);
        tvOMICityName.setText(offineMapCity.getCityName());
        TextView tvOMIStatus = (TextView) convertView.findViewById(R.id.tvOMIStatus);
        TextView tvOMIPercent = (TextView) convertView.findViewById(R.id.tvOMIPercent);
        // The flag checks run in order and the first match sets the label and percent; NO_STATUS
        // and the final else leave the percent empty.
        if (offineMapCity.getFlag()== OffineMapCity.Flag.NO_STATUS)
        {
            tvOMIStatus.setText("");
            tvOMIPercent.setText("");
        }
        else if (offineMapCity.getFlag() == OffineMapCity.Flag.WAITING)
        {
            tvOMIStatus.setText("(等待中)");
            tvOMIPercent.setText("");
        }
        else if (offineMapCity.getFlag() == OffineMapCity.Flag.SUSPENDED)
        {
            tvOMIStatus.setText("(已暂停)");
            tvOMIPercent.setText(offineMapCity.getProgress()+"%");
        }
        else if (offineMapCity.getFlag() == OffineMapCity.Flag.DOWNLOADING)
        {
            tvOMIStatus.setText("(正在下载)");
            tvOMIPercent.setText(offineMapCity.getProgress()+"%");
        }
        else if (offineMapCity.getFlag() == OffineMapCity.Flag.PAUSE)
        {
            tvOMIStatus.setText("(已停止)");
            tvOMIPercent.setText(offineMapCity.getProgress()+"%");
        }
        else if (offineMapCity.getFlag() == OffineMapCity.Flag.DOWNLOADED || offineMapCity.getProgress() == 100)
        {
            tvOMIStatus.setText("(已下载)");
            tvOMIPercent.setText(offineMapCity.getProgress()+"%");
        }
        else
        {
            tvOMIStatus.setText("(发现更新)");
            tvOMIPercent.setText("");
        }
        TextView tvOMIFileSize = (TextView) convertView.findViewById(R.id.tvOMIFileSize);
        tvOMIFileSize.setText(offineMapCity.getMapFileSize());

        ImageView ivOMIDownStatus = (ImageView) convertView.findViewById(R.id.ivOMIDownStatus);

        // NO_STATUS, NEED_UPDATE and PAUSE get the enabled download icon; waiting, suspended,
        // downloading and downloaded cities get the disabled one.
        if (offineMapCity.getFlag() == OffineMapCity.Flag.NO_STATUS
                || offineMapCity.getFlag() == OffineMapCity.Flag.NEED_UPDATE
                ||offineMapCity.getFlag() == OffineMapCity.Flag.PAUSE)
        {ivOMIDownStatus.setImageResource(R.mipmap.enablexiazai);}
        else
        {ivOMIDownStatus.setImageResource(R.mipmap.unenablexiazai);}

        return convertView;
    }
}
