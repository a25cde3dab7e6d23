/*
 * Binds a list of string maps to bill rows, one freshly inflated bill_item view per entry, showing
 * plan name, month, totals and a usage progress bar. The map's "type" picks the display: "1" shows
 * data amounts divided by 1024 with an "M" unit, and "2" shows raw counts with a day unit. Each
 * map must hold numeric strings under "proNums" and "useNums", and under "noUseNums" for type "1",
 * or Double.parseDouble throws while the row is built. setList only swaps the reference, so the
 * caller has to trigger a refresh.
 */
package com.evnoto.broadband.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnoto.broadband.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BillAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    /**
     * The empty list is replaced by the constructor's argument, so a null argument makes getCount
     * throw.
     */
    private List<Map<String,String>> mData = new ArrayList<Map<String,String>>();
    public BillAdapter(List<Map<String,String>> data,Context context){
        mData = data;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return mData.size();
    }

    public void setList(List<Map<String,String>> mData) {
        this.mData = mData;
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, so the recycled view passed in is never reused.
        view = inflater.inflate(R.layout.bill_item,viewGroup,false);
        TextView proName = view.findViewById(R.id.bill_taocan_tv);
        TextView proTime = view.findViewById(R.id.taocan_time);
        TextView proTotalData = view.findViewById(R.id.total_data_number_tv);
        TextView proRemainData = view.findViewById(R.id.remain_data_number_tv);
        TextView num_dir = view.findViewById(R.id.total_data_tv);
        TextView danwei_dir = view.findViewById(R.id.danwei_dir);
        TextView noUseNums = view.findViewById(R.id.noUserNums_dir);
        TextView remain_m = view.findViewById(R.id.remain_m);
        ProgressBar bar = view.findViewById(R.id.progressBar);

        Map<String,String> map = mData.get(i);
        // Any other type value leaves these labels and numbers at their layout defaults.
        if("1".equals(map.get("type"))){
            num_dir.setText("购买总流量");
            double proTotal = Double.parseDouble(mData.get(i).get("proNums"));
            int unit = 1024;
            // For example, a proNums of "2048" becomes 2048 / 1024 = 2.0 and shows as "2.0" with
            // "M".
            proTotalData.setText(String.valueOf(changeDouble(proTotal/unit)));
            danwei_dir.setText("M");
            double noUse = Double.parseDouble(map.get("noUseNums"));
            noUseNums.setText("剩余流量");
            proRemainData.setText(String.valueOf(changeDouble(noUse/unit)));
            remain_m.setText("M");
        }else if("2".equals(map.get("type"))){
            num_dir.setText("购买总数量");
            proTotalData.setText(map.get("proNums"));
            danwei_dir.setText("天");
            noUseNums.setText("剩余数量");
            proRemainData.setText(map.get("noUseNums"));
            remain_m.setText("天");
        }

        proName.setText(mData.get(i).get("proName"));
        proTime.setText(mData.get(i).get("month"));

        // US symbols keep the decimal separator a dot, so parseDouble can read the formatted text
        // in any default locale.
        DecimalFormat df=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        double userNums = Double.parseDouble(mData.get(i).get("useNums"));
        double proNums = Double.parseDouble(mData.get(i).get("proNums"));
        // The percentage is truncated, not rounded: useNums 1 and proNums 4 give 0.25, formatted
        // "0.25", times 100 is 25.0, so "25.0" is cut at the dot and the bar gets 25.
        double result = userNums / proNums;
        String resultLast = df.format(result);
        double s = Double.parseDouble(resultLast) * 100;
        String ss = String.valueOf(s);
        int index = ss.lastIndexOf(".");
        String zhengshu = ss.substring(0,index);
        bar.setProgress(Integer.parseInt(zhengshu));
        return view;
    }

    //保留一位小数
    public  double changeDouble(Double dou){
        // The pattern rounds to one decimal and adds a trailing space, which parseDouble trims
        // away; for example, 1.96 formats as "2.0 " and comes back as 2.0.
        NumberFormat nf = new DecimalFormat("0.0 ", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.parseDouble(nf.format(dou));
    }
}
