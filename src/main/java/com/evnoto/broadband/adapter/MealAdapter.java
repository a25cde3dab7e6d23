/*
 * Binds a list of string maps to plan rows, inflating a new meal_item view for each position and
 * filling name, start, stop, remaining and total. When "type" is "1", "lastnum" and "sumnum" are
 * parsed as numbers, divided by 1024*1024 and shown with one decimal and "M". When it is "2", they
 * are shown unchanged with a day suffix. setList only replaces the reference and does not notify
 * the list view.
 */
package com.evnoto.broadband.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnoto.broadband.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MealAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Map<String,String>> mData = new ArrayList<Map<String,String>>();
    public MealAdapter(List<Map<String,String>> data,Context context){
        mData = data;
        inflater = LayoutInflater.from(context);
    }
    public void setList(List<Map<String,String>> mData) {
        this.mData = mData;
    }
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled convertView is ignored; every call inflates a fresh row.
        convertView = inflater.inflate(R.layout.meal_item,parent,false);
        TextView taocanName = convertView.findViewById(R.id.meal_taocan_name_tv);
        TextView taocanStartTime = convertView.findViewById(R.id.taocan_start_time_tv);
        TextView taocanStopTime = convertView.findViewById(R.id.taocan_stop_time);
        TextView taocanNoUse = convertView.findViewById(R.id.taocan_no_use);
        TextView taocanTotalData = convertView.findViewById(R.id.taocan_total_data);

        Map<String,String> map = mData.get(position);
        // If type is neither "1" nor "2", the remaining and total fields keep their layout text.
        if("1".equals(map.get("type"))){
            double lastNum = Double.parseDouble(map.get("lastnum"));
            double sumNum = Double.parseDouble(map.get("sumnum"));
            // For example, a lastnum of "1048576" gives 1048576 / 1048576 = 1.0, shown as "1.0M".
            double unit = 1024*1024;
            taocanNoUse.setText(String.valueOf(changeDouble(lastNum/unit)) + "M");
            taocanTotalData.setText(String.valueOf(changeDouble(sumNum/unit))+ "M");
        }else if("2".equals(map.get("type"))){
            taocanNoUse.setText(map.get("lastnum") + "天");
            taocanTotalData.setText(map.get("sumnum") + "天");
        }
        taocanName.setText(mData.get(position).get("proName"));
        taocanStartTime.setText(mData.get(position).get("startTime"));
        taocanStopTime.setText(mData.get(position).get("stopTime"));
        return convertView;
    }
    //保留一位小数
    public  double changeDouble(Double dou){
        // The US symbols and the trailing space in the pattern give output like "2.0 ", which
        // parseDouble accepts after trimming.
        NumberFormat nf = new DecimalFormat("0.0 ", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.parseDouble(nf.format(dou));
    }
}
