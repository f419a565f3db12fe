/*
 * Fills a grid by pairing an icon list and a description list by position, one cell each. The
 * count and getItem come from the descriptions. The icon list is only read in getView, so the two
 * lists must line up index by index. The cell whose description is 财务账号 gets its own background
 * and white text.
 */
package cn.com.alvatec.www.alvatec_c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.ui.SquareLayout;

import java.util.List;

/**
 * 功能描述：中央管家 适配器
 */
public class CenterGridViewAdapter extends BaseAdapter {
    private Context mContext;
    List<Integer> iconList;
    List<String> desList;

    public CenterGridViewAdapter(Context context,List<Integer> list,List<String> desList){
        this.iconList=list;
        this.desList=desList;
        mContext=context;
    }
    @Override
    public int getCount() {
        // The count comes from desList alone, so iconList needs at least as many entries or
        // iconList.get(position) fails.
        return  desList==null?0:desList.size();
    }

    @Override
    public Object getItem(int position) {
        return desList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            // Cells are reused, so every view below is set on each call rather than only when
            // first inflated.
            convertView=LayoutInflater.from(mContext).inflate(R.layout.center_gv_item,null);
        }
        ImageView iv_icon = (ImageView)convertView.findViewById(R.id.iv_icon);
        TextView tv_des = (TextView)convertView.findViewById(R.id.tv_des);
        SquareLayout sl = (SquareLayout)convertView.findViewById(R.id.sl);

        String des = desList.get(position);
        int icon=iconList.get(position);

        //财务账号需改变样式
        if("财务账号".equals(des)){
            sl.setBackgroundResource(R.drawable.center_sele_tebierl);
            tv_des.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
        }else{
            sl.setBackgroundResource(R.drawable.center_sele_rl);
            tv_des.setTextColor(mContext.getResources().getColor(R.color.color_center_text));
        }
        iv_icon.setImageResource(icon);
        // The icon's tag holds the description, so code holding only the view can read which item
        // it shows.
        iv_icon.setTag(des);
        tv_des.setText(des);
        return convertView;
    }
}
