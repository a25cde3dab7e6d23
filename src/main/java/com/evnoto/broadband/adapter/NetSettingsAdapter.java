/*
 * Lists network strategies by their "AccessRuleName", marks one row as selected and opens a
 * details screen from each row. Rows are recycled through a ViewHolder stored as the view tag, so
 * findViewById runs only when a row is first inflated. The selected row is tracked by index alone,
 * and -1 marks none. Neither setList nor setSelectPosition refreshes the list, so the caller must
 * call notifyDataSetChanged. Tapping a row's details icon starts DetailsNetActivity with that
 * entry's "Summary" text as the "details" extra.
 */
package com.evnoto.broadband.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnoto.broadband.DetailsNetActivity;
import com.evnoto.broadband.R;

import java.util.List;
import java.util.Map;

public class NetSettingsAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private List<Map<String, String>> datas;
    /**
     * Kept to start the details activity from the click listener.
     */
    private Context mContext;
    public  void setList(List<Map<String, String>> datas){
        this.datas = datas;
    }
    public NetSettingsAdapter(Context context, List<Map<String, String>> datas){
        inflater = LayoutInflater.from(context);
        mContext = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    /**
     * Compared against each bound position, so an index outside the list leaves every row
     * unselected.
     */
    private int selectPosition = -1;//下面是修改选项的方法
    public void setSelectPosition(int selectPosition){
        this.selectPosition = selectPosition;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final NetSettingsAdapter.ViewHolder viewHolder;
        // A null convertView means no recycled row is available; otherwise the holder created
        // earlier is read back from the tag.
        if(convertView==null){
            convertView = inflater.inflate(R.layout.net_settings_item,viewGroup,false);
            viewHolder = new NetSettingsAdapter.ViewHolder();
            viewHolder.net_strategy = convertView.findViewById(R.id.wangluocelue);
            viewHolder.imageView = convertView.findViewById(R.id.item_right_select);
            viewHolder.details = convertView.findViewById(R.id.details_iv);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (NetSettingsAdapter.ViewHolder) convertView.getTag();
        }

        viewHolder.net_strategy.setText(datas.get(position).get("AccessRuleName"));

        // Both branches set the image, so a recycled row never keeps the previous row's selection
        // icon.
        if (selectPosition == position) {
            viewHolder.imageView.setImageResource(R.drawable.net_pressed);
        } else {
            viewHolder.imageView.setImageResource(R.drawable.net_nomal);
        }
        // The listener is replaced on every bind so a recycled icon opens the entry for its
        // current position. It reads datas at click time, so the list set by the latest setList is
        // used.
        viewHolder.details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,DetailsNetActivity.class);
                String details = datas.get(position).get("Summary");
                intent.putExtra("details",details);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
    class ViewHolder{
        TextView net_strategy;
        ImageView imageView;
        ImageView details;
    }
}
