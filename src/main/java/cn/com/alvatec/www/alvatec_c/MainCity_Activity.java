/*
 * Builds one list row per entry of AM.maincity_map. Each row shows the city name and carries its
 * id. Tapping a row hands that row's id back to the calling screen and closes this one.
 */
package cn.com.alvatec.www.alvatec_c;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.global.AM;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks one of the main cities (AM.maincity_map) as the search region. The id goes back as
 * "searchCityId" with result code 999.
 */
public class MainCity_Activity extends BaseActivity {

    /**
     * Each row map holds "cname" and "cid". List positions match ListView positions, so the click
     * handler turns a position straight back into an id.
     */
    private List<Map<String, String>> cityItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_city);

        TextView title = (TextView) findViewById(R.id.TITLE);
        title.setText("选择区域");
        TextView perL = (TextView) findViewById(R.id.T_L);
        perL.setText("返回");
        perL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finisAnimAct();
            }
        });
        findViewById(R.id.T_R).setVisibility(View.GONE);

        // Map order is the display order the server sent.
        cityItems = new ArrayList<Map<String, String>>();
        for (Map.Entry<String, String> entry : AM.maincity_map.entrySet()) {
            // A fresh map per row, because SimpleAdapter reads each row's values through its own
            // map.
            Map<String, String> item = new LinkedHashMap<String, String>();
            item.put("cname", entry.getValue());
            item.put("cid", entry.getKey());
            cityItems.add(item);
        }

        ListView lv = (ListView) findViewById(R.id.lv);
        // SimpleAdapter binds "cname" to userareaname and "cid" to userareaid in each row.
        lv.setAdapter(new SimpleAdapter(this, cityItems, R.layout.city_lv_city,
                new String[]{"cname", "cid"}, new int[]{R.id.userareaname, R.id.userareaid}));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("searchCityId", cityItems.get(position).get("cid"));
                // 999 is the result code the caller checks before it reads "searchCityId".
                setResult(999, data);
                finisAnimAct();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finisAnimAct();
        super.onBackPressed();
    }
}
