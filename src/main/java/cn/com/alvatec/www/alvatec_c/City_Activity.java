/*
 * Lets the user pick a city in two steps: provinces form the groups of an expandable list, and
 * each group's children are the districts whose ids start with the same two characters as the
 * province id. Tapping a district opens a dialog listing every city whose id shares the district
 * id's first four characters. Tapping a city puts its id in an Intent, hands it to sendLB and
 * closes the screen. The lists are built in onCreate from the AM maps. The citylist field is
 * refilled on each district tap and feeds both the dialog adapter and its click handler.
 */
package cn.com.alvatec.www.alvatec_c;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.global.AM;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class City_Activity extends BaseActivity {

    private AlertDialog alertDialog;
    /**
     * Group rows, one map per province holding its name under "pname". Index i here lines up with
     * index i of alldisIterms.
     */
    List<Map<String, String>> proIterms;
    /**
     * Child rows for each province. Each map holds "dname" and "did", and onChildClick reads the
     * tapped district's "did" from here by group and child position.
     */
    List<List<Map<String, String>>> alldisIterms;
    SimpleExpandableListAdapter discAdapter;
    /**
     * City ids for the open dialog. Positions in the dialog list map straight to entries here, so
     * citylistadapt and the item listener must read the same list.
     */
    List<String> citylist;
    private ExpandableListView.OnChildClickListener listener = new ExpandableListView.OnChildClickListener() {

        String discID;

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Only builds a dialog when none is showing, so a second tap on a district while the
            // dialog is open does nothing.
            if(alertDialog==null||!alertDialog.isShowing()) {
                discID = (String) alldisIterms.get(groupPosition).get(childPosition).get("did");
                citylist = new ArrayList<String>();
                Iterator iterc = AM.city_map.entrySet().iterator();
                // Visits every entry of AM.city_map and keeps the ids whose first four characters
                // match the district id. For example, district "110100" keeps cities "110101" and
                // "110102" but not "120101". Both ids need at least four characters, or substring
                // throws.
                for (int idx = 0; idx < AM.city_map.size(); idx++) {
                    Map.Entry entryc = (Map.Entry) iterc.next();
                    String value = (String) entryc.getValue();
                    String cid = (String) entryc.getKey();
                    String subc = cid.substring(0, 4);
                    String subd = discID.substring(0, 4);
                    if (subc.equals(subd)) {
                        citylist.add(cid);
                    }
                }

                LinearLayout citylayout = (LinearLayout) getLayoutInflater().inflate(R.layout.city_dialog, null);
                ListView citylistview = (ListView) citylayout.findViewById(R.id.city_list);

                citylistview.setAdapter(new citylistadapt());
                citylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Closes the dialog before the Intent is sent and the activity finishes,
                        // so the dialog does not outlive the screen.
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        String discid = citylist.get(position);
                        Intent intent_city = new Intent();
                        // The value is the chosen city id, read from citylist by the tapped
                        // position.
                        intent_city.putExtra("cityId", discid);
                        sendLB(intent_city);
                        finisAnimAct();

                    }
                });
                AlertDialog.Builder builder = new AlertDialog.Builder(City_Activity.this);
                builder.setView(citylayout);
                alertDialog = builder.show();
            }
            // Returning false reports the click as not consumed to the ExpandableListView.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);

        /*初始化左右两边的图标和文字*/
        TextView title = (TextView) findViewById(R.id.TITLE);
        title.setText("选择所在城市");
        TextView perL = (TextView) findViewById(R.id.T_L);
        perL.setText("返回");
        perL.setOnClickListener(new TLclick());
        TextView perR = (TextView) findViewById(R.id.T_R);
        perR.setVisibility(View.GONE);

        /*初始化省份和地区列表*/
        proIterms = new ArrayList<Map<String, String>>();
        alldisIterms = new ArrayList<List<Map<String, String>>>();

        Iterator iters = AM.province_map.entrySet().iterator();
        // For each province, scans all of AM.district_map and keeps the districts whose id has the
        // same first two characters as the province id. For example, province "110000" gets
        // district "110100". The nested scan takes provinces times districts steps.
        for (int idx = 0; idx < AM.province_map.size(); idx++) {
            Map.Entry entry = (Map.Entry) iters.next();
            String pn = (String) entry.getValue();
            String pid = (String) entry.getKey();
            Map<String, String> proitem = new LinkedHashMap<String, String>();
            proitem.put("pname", pn);
            proIterms.add(proitem);

            List<Map<String, String>> cityIterms = new ArrayList<Map<String, String>>();
            Iterator iterc = AM.district_map.entrySet().iterator();
            for (int idxc = 0; idxc < AM.district_map.size(); idxc++) {
                Map.Entry entryc = (Map.Entry) iterc.next();
                String dn = (String) entryc.getValue();
                String did = (String) entryc.getKey();
                String subpic = pid.substring(0, 2);
                String subcid = did.substring(0, 2);
                if (subcid.equals(subpic)) {
                    Map<String, String> cityitem = new LinkedHashMap<String, String>();
                    cityitem.put("dname", dn);
                    cityitem.put("did", did);
                    cityIterms.add(cityitem);
                }
            }
            // Added even when empty, so child lists stay aligned with proIterms by group index.
            alldisIterms.add(cityIterms);
        }


        // Group rows bind "pname" to R.id.proname. Child rows bind "dname" and "did" to the name
        // and id views of R.layout.city_lv_city, the same row layout the city dialog reuses.
        discAdapter = new SimpleExpandableListAdapter(
                this,
                proIterms,
                R.layout.city_lv_province,
                new String[]{"pname"},
                new int[]{R.id.proname},
                alldisIterms,
                R.layout.city_lv_city,
                new String[]{"dname", "did"},
                new int[]{R.id.userareaname, R.id.userareaid}
        );

        /*设置ExpandableListView的Adapter*/
        ExpandableListView exView = (ExpandableListView) findViewById(R.id.citylist);
        exView.setAdapter(discAdapter);

        /*给ExpandableListView增加一个子选项单击事件*/
        exView.setOnChildClickListener(listener);
    }

    @Override
    public void onBackPressed() {
        finisAnimAct();
        super.onBackPressed();
    }

    class TLclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finisAnimAct();
        }
    }

    /**
     * Adapter for the city dialog. It reads the shared citylist, so it must only be used after
     * onChildClick has filled that list.
     */
    class citylistadapt extends BaseAdapter {

        @Override
        public int getCount() {
            return citylist.size() ;
        }

        @Override
        public Object getItem(int position) {
            return citylist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Inflates a row only when the list has none to recycle. A recycled row has both
                // its text views overwritten below.
                convertView = View.inflate(City_Activity.this, R.layout.city_lv_city, null);
            }

            TextView name = (TextView) convertView.findViewById(R.id.userareaname);
            // Shows the city name looked up in AM.city_map by the id at this position. The next
            // view shows the raw id.
            name.setText(AM.city_map.get(citylist.get(position)));

            TextView id = (TextView) convertView.findViewById(R.id.userareaid);
            id.setText(citylist.get(position));
            return convertView;
        }
    }
}
