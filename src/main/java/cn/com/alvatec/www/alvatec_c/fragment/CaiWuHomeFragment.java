/*
 * Builds the finance home screen as a grid of thirteen text entries, each of which opens another
 * activity. The steps run in order: the layout is inflated, each entry is looked up by id, and
 * this fragment is registered as the click listener of every entry. Data setup titles the activity
 * "财务" and hides both header buttons. Each lifecycle override calls super first, then onClick
 * routes a tap by view id to a target activity through startActAnim, some with a named boolean
 * extra.
 */
package cn.com.alvatec.www.alvatec_c.fragment;

import android.view.View;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.Brand_Activity;
import cn.com.alvatec.www.alvatec_c.Order_Activity;
import cn.com.alvatec.www.alvatec_c.QuanActivity;
import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.act.pact.Collect_Activity;
import cn.com.alvatec.www.alvatec_c.act.system.AllLiushui_activity;
import cn.com.alvatec.www.alvatec_c.act.system.CashOutRecordActivity;
import cn.com.alvatec.www.alvatec_c.act.system.FeilvActivity;
import cn.com.alvatec.www.alvatec_c.act.system.MakeBbActivity;
import cn.com.alvatec.www.alvatec_c.act.system.SearchLiushui_activity;
import cn.com.alvatec.www.alvatec_c.act.system.Searchuser_Activity;
import cn.com.alvatec.www.alvatec_c.act.system.Searchwallet_Activity;
import cn.com.alvatec.www.alvatec_c.global.GV;

public class CaiWuHomeFragment extends BaseFragment implements View.OnClickListener {

    private TextView rl_search, rl_order, rl_wallet, rl_user, rl_collect;//搜索 订单 搜索钱包 搜索用户
    private TextView rl_apply, rl_liushui, rl_allOrder, rl_feilv, rl_allLiushui;//申请 流水 所有订单 费率 所有流水
    private TextView rl_quan,rl_makeBb,rl_searchApply;//优惠券  生成报表 搜索申请

    @Override
    protected View getMyView() {
        // Each id looked up in initView must exist in this layout; otherwise its field stays null
        // and initListener throws when it registers the listener.
        return View.inflate(mActivity, R.layout.fragment_caiwu_home, null);
    }

    @Override
    protected void initView() {
        // Calling super first keeps the base class's own view setup ahead of these lookups.
        super.initView();
        rl_search = (TextView) view.findViewById(R.id.rl_search);
        rl_order = (TextView) view.findViewById(R.id.rl_order);
        rl_wallet = (TextView) view.findViewById(R.id.rl_wallet);
        rl_user = (TextView) view.findViewById(R.id.rl_user);
        rl_collect = (TextView) view.findViewById(R.id.rl_collect);
        rl_liushui = (TextView) view.findViewById(R.id.rl_liushui);
        rl_allOrder = (TextView) view.findViewById(R.id.rl_allOrder);
        rl_feilv = (TextView) view.findViewById(R.id.rl_feilv);
        // The field rl_allLiushui binds to the id rl_allLiu, which is also the id that onClick
        // matches for it.
        rl_allLiushui = (TextView) view.findViewById(R.id.rl_allLiu);
        rl_apply = (TextView) view.findViewById(R.id.rl_apply);
        rl_searchApply = (TextView) view.findViewById(R.id.rl_searchApply);
        rl_makeBb = (TextView) view.findViewById(R.id.rl_makeBb);
        rl_quan = (TextView) view.findViewById(R.id.rl_quan);
    }

    @Override
    protected void initListener() {
        // Depends on initView having run, since every field is dereferenced here.
        super.initListener();
        rl_search.setOnClickListener(this);
        rl_order.setOnClickListener(this);
        rl_wallet.setOnClickListener(this);
        rl_user.setOnClickListener(this);
        rl_collect.setOnClickListener(this);
        rl_liushui.setOnClickListener(this);
        rl_allOrder.setOnClickListener(this);
        rl_feilv.setOnClickListener(this);
        rl_allLiushui.setOnClickListener(this);
        rl_makeBb.setOnClickListener(this);
        rl_apply.setOnClickListener(this);
        rl_searchApply.setOnClickListener(this);
        rl_quan.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        mActivity.setTitle("财务");
        // Passing empty text, View.GONE and no listener hides both header buttons.
        mActivity.setLeft("", View.GONE, null);
        mActivity.setRight("", View.GONE, null);
    }

    @Override
    public void onClick(View view) {
        // There are thirteen cases, one for each registered entry; any other id falls through to
        // default and does nothing.
        switch (view.getId()) {
            case R.id.rl_search:
                // Overwrites the shared GV.PAYTYPE with GV.PAYNULL before opening Brand_Activity,
                // so any value left by an earlier flow is replaced.
                GV.PAYTYPE = GV.PAYNULL;
                startActAnim(Brand_Activity.class);
                break;
            case R.id.rl_order:
                // Opens the same Order_Activity as rl_allOrder, but flagged with "isSearchMode"
                // set to true.
                startActAnim(Order_Activity.class, "isSearchMode", true);
                break;
            case R.id.rl_user:
                startActAnim(Searchuser_Activity.class);
                break;
            case R.id.rl_liushui:
                startActAnim(SearchLiushui_activity.class);
                break;
            case R.id.rl_feilv:
                startActAnim(FeilvActivity.class);
                break;
            case R.id.rl_apply:
                // rl_apply and rl_searchApply open the same CashOutRecordActivity; only
                // rl_searchApply adds "isSearchApply" set to true.
                startActAnim(CashOutRecordActivity.class);
                break;
            case R.id.rl_quan:
                startActAnim(QuanActivity.class);
                break;
            case R.id.rl_collect:
                startActAnim(Collect_Activity.class);
                break;
            case R.id.rl_allOrder:
                // Calls the activity directly instead of startActAnim, passing false ahead of the
                // "caiwuSearAllOrder" extra.
                mActivity.startAnimAct(Order_Activity.class, false, "caiwuSearAllOrder", true);
                break;
            case R.id.rl_wallet:
                startActAnim(Searchwallet_Activity.class);
                break;
            case R.id.rl_allLiu:
                startActAnim(AllLiushui_activity.class);
                break;
            case R.id.rl_makeBb:
                startActAnim(MakeBbActivity.class);
                break;
            case R.id.rl_searchApply:
                startActAnim(CashOutRecordActivity.class, "isSearchApply", true);
                break;
            default:
                break;
        }
    }
}
