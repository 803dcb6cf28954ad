/*
 * Binds route stops to rows of the subtaskitem layout, after sorting the stops by their index.
 * Each row shows a start, middle or end icon by position, plus the short and formatted address.
 * Depending on showDistanceType, a row can also show its distance from the device's current
 * location. When isShowCall is set, each row's call button opens a dialog with the stop's contact
 * name and phone. Confirming that dialog opens the system dialer with the number.
 */
package com.garmevan.express.bondiexpressdriver;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmevan.express.bean.PathDetail;
import com.garmevan.express.client.CurrentLocation;
import com.garmevan.express.controls.NotifyDialog;
import com.garmevan.express.util.BaiduMapUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PathAdapter extends BaseAdapter {
    private Context context=null;
    private ArrayList<PathDetail> paths=null;
    private boolean isShowCall=false;
    /**
     * A value of -1 hides the distance on every row, 0 shows it on the first row only, and any
     * other value shows it on every row.
     */
    private int showDistanceType;

    public PathAdapter(Context context,ArrayList<PathDetail> paths,boolean isShowCall,int showDistanceType){
        this.context=context;
        this.paths=paths;
        this.isShowCall=isShowCall;
        this.showDistanceType=showDistanceType;
        // Sorts the caller's list in place, so the list passed in is reordered too. Row positions
        // then follow ascending getIndex, which getView relies on when picking the start and end
        // icons.
        Collections.sort(this.paths, new Comparator<PathDetail>() {
            @Override
            public int compare(PathDetail lhs, PathDetail rhs) {
                return new Integer(lhs.getIndex()).compareTo(new Integer(rhs.getIndex()));
            }
        });

    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int i) {
        return paths.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row ID is the stop's own index value, not its position in the list.
        return paths.get(i).getIndex();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // Reuses a recycled row when one is given. Its icon, addresses and distance visibility are
        // all set again below.
        if(view==null){
            LayoutInflater inflater= LayoutInflater.from(context);
            view=inflater.inflate(R.layout.subtaskitem,viewGroup,false);
        }

        PathDetail pathDetail=paths.get(position);
        //图标
        ImageView ivSTIFlag=(ImageView)view.findViewById(R.id.ivSTIFlag);
        // With a single stop, position 0 is also the last position, and this first branch gives it
        // the start icon.
        if(position==0){//起点
            ivSTIFlag.setImageResource(R.mipmap.qidian);
        }else if(position==paths.size()-1){//终点
            ivSTIFlag.setImageResource(R.mipmap.zhongdian);
        }else{
            ivSTIFlag.setImageResource(R.mipmap.didian);
        }
        //摘要地址
        TextView tvSTIBriefAddress=(TextView)view.findViewById(R.id.tvSTIBriefAddress);
        tvSTIBriefAddress.setText(pathDetail.getAddress());
        //详细地址
        TextView tvSTIDetailAddress=(TextView)view.findViewById(R.id.tvSTIDetailAddress);
        tvSTIDetailAddress.setText(pathDetail.getFormattedAddress());
        //距离
        LinearLayout llDistance=(LinearLayout)view.findViewById(R.id.llSTIDistance);
        TextView tvSTIDistance=(TextView)view.findViewById(R.id.tvSTIDistance);
        // This value is what gets shown whenever the current longitude is not positive, and it
        // formats as 5.00.
        double distance=5.0f;
        // Formats with two decimals and at least one integer digit. For example, a
        // GetShortDistance result of 1234.5 divided by 1000 is 1.2345, which is shown as 1.23.
        DecimalFormat df = new DecimalFormat("######0.00");//数据格式转化
        if(showDistanceType==-1){
            llDistance.setVisibility(LinearLayout.GONE);
        }else if(showDistanceType==0){
            // In mode 0, only the first row, the start of the sorted route, shows a distance.
            if(position==0){
                llDistance.setVisibility(LinearLayout.VISIBLE);
                //要显示距离
                if(CurrentLocation.getInstance().getLongitude()>0){
                    distance=BaiduMapUtil.GetShortDistance(
                            pathDetail.getLongitude(),pathDetail.getLatitude(),CurrentLocation.getInstance().getLongitude(), CurrentLocation.getInstance().getLatitude())/1000;

                    tvSTIDistance.setText(df.format(distance));
                }else{
                    tvSTIDistance.setText(df.format(distance));
                }
            }else{
                llDistance.setVisibility(LinearLayout.GONE);
            }

        }else{
            // In any mode other than -1 or 0, every row shows its own distance from the current
            // location.
            llDistance.setVisibility(LinearLayout.VISIBLE);
            //要显示距离
            if(CurrentLocation.getInstance().getLongitude()>0){
                distance=BaiduMapUtil.GetShortDistance(
                        pathDetail.getLongitude(),pathDetail.getLatitude(),CurrentLocation.getInstance().getLongitude(), CurrentLocation.getInstance().getLatitude())/1000;

                tvSTIDistance.setText(df.format(distance));
            }else{
                double defaultDistance=5.0f;
                tvSTIDistance.setText(df.format(defaultDistance));
            }
        }
        //电话
        ImageButton ibtnSTICall = (ImageButton) view.findViewById(R.id.ibtnSTICall);
        // The row's stop goes into the tag, so the listener reads the stop bound to this row at
        // click time, even after the view has been reused for another stop.
        if(isShowCall){
            ibtnSTICall.setTag(pathDetail);
            ibtnSTICall.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PathDetail pd = (PathDetail) view.getTag();
                            if (pd == null) {
                                // Reached only if the tag holds no stop. The click then just logs
                                // and opens no dialog.
                                Log.d("无法获取路径数据", "ImageButton Tag 中未保存路径数据");
                            } else {
                                NotifyDialog.Builder builder = new NotifyDialog.Builder(context);
                                // The dialog text is the contact name and phone joined by a colon.
                                builder.setMessage(pd.getLinkName() + ":" + pd.getPhone()).setTitle("拨打电话");
                                builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        //转到系统的拨号服务
                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                        // ACTION_DIAL only fills in the number in the dialer; the
                                        // user still has to place the call there.
                                        Uri data = Uri.parse("tel:" + pd.getPhone());
                                        intent.setData(data);
                                        context.startActivity(intent);
                                    }
                                });
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                builder.create().show();
                            }
                        }
                    });
        }else{
            // Without calling, the button is hidden and no tag or listener is set.
            ibtnSTICall.setVisibility(ImageButton.GONE);
        }

        return view;
    }
}
