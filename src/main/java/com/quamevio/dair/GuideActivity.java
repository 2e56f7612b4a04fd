/*
 * Walkthrough of five full-screen guide images in a ViewPager, with a dot indicator built to match
 * the page count. Showing it stores the current guide version and asks for coarse location
 * permission, with a toast when refused. onPageSelected keeps the highlighted dot on the current
 * page. On the last page it swaps the dots for a button that opens BluetoothOpenActivity when the
 * adapter is off or ScanDeviceActivity when it is on. Back must be pressed twice within two
 * seconds to exit the app.
 */
package com.quamevio.dair;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quamevio.dair.adapter.CommonViewPageAdapter;
import com.quamevio.dair.data.AromaLampData;
import com.quamevio.dair.data.SPEngine;
import com.quamevio.dair.utils.ToastUtil;
import com.quamevio.dair.utils.UIUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

/**
 *软件说明
 */
public class GuideActivity extends BaseActivity{

    ViewPager view_pager;
    List<View> viewList;
    Button btn_goto;
    CommonViewPageAdapter adapter;
    LinearLayout ll_dot;
    int viewSize;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_guide);
        view_pager = $(R.id.view_pager);
        btn_goto = $(R.id.btn_goto);
        ll_dot = $(R.id.ll_dot);
    }

    @Override
    protected void initData() {
        /*  保存当前引导页版本 */
        SPEngine.getSPEngine().setGuideVersion(MyApplication.appContext.guideVersion);
        viewList = new ArrayList<>();
        ImageView iv_guide_1 = createImageView();
        iv_guide_1.setImageResource(R.drawable.guide_1);
        viewList.add(iv_guide_1);
        ImageView iv_guide_2 = createImageView();
        iv_guide_2.setImageResource(R.drawable.guide_2);
        viewList.add(iv_guide_2);
        ImageView iv_guide_3 = createImageView();
        iv_guide_3.setImageResource(R.drawable.guide_3);
        viewList.add(iv_guide_3);
        ImageView iv_guide_4 = createImageView();
        iv_guide_4.setImageResource(R.drawable.guide_4);
        viewList.add(iv_guide_4);
        ImageView iv_guide_5 = createImageView();
        iv_guide_5.setImageResource(R.drawable.guide_5);
        viewList.add(iv_guide_5);
        // One dot's side in pixels; each dot gets half that as left and right margin, so
        // neighbouring dots sit one dot width apart, e.g. if dp2px returns 12 the dots are 12 px
        // with 6 px margins, giving a 12 px gap.
        int dotSize = UIUtil.dp2px(MyApplication.appContext, 6.0F);
        // The same LayoutParams instance is given to every dot.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize,dotSize);
        params.leftMargin = dotSize / 2;
        params.rightMargin = dotSize / 2;
        // viewSize is 5 here and drives both the dot count and the last-page check.
        viewSize = viewList.size();
        for (int i = 0; i < viewSize; i++){
            View sView = new View(this);
            sView.setLayoutParams(params);
            // Dot 0 starts highlighted to match the pager's first page.
            if (i == 0){
                sView.setBackgroundResource(R.drawable.index_checked_bg);
            }else {
                sView.setBackgroundResource(R.drawable.index_normal_bg);
            }
            ll_dot.addView(sView);
        }
        // Hidden at start because the first page is not the last; onPageSelected shows it.
        btn_goto.setVisibility(View.GONE);
        adapter = new CommonViewPageAdapter(viewList);
        view_pager.setAdapter(adapter);
		final Activity activity = GuideActivity.this;
		RxPermissions rxPermissions = new RxPermissions(this); // where this  is an  Activity or Fragment instance
		rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION)
				.subscribe(aBoolean -> {
					// Refusal only shows a toast; the guide stays usable.
					if (!aBoolean) {
						ToastUtil.showToastLong(activity.getApplicationContext(), activity.getString(R.string.Application_authority));
					}
				});
    }


	@Override
    protected void bindEvent() {
        btn_goto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
                // Neither branch calls finish, so the guide stays underneath the opened screen.
                if (!mBluetoothAdapter.isEnabled()){
                    startActivity(new Intent(GuideActivity.this,BluetoothOpenActivity.class));
                }else {
                    startActivity(new Intent(GuideActivity.this,ScanDeviceActivity.class));
                }
            }
        });


        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every dot is reset on each selection so exactly one is highlighted; ll_dot holds
                // one child per page, so getChildAt(i) stays in range.
                for (int i = 0;i<viewSize;i++){
                    if (i<viewSize){
                        if (position==i){
                            ll_dot.getChildAt(i).setBackgroundResource(R.drawable.index_checked_bg);
                        }else {
                            ll_dot.getChildAt(i).setBackgroundResource(R.drawable.index_normal_bg);
                        }
                    }

                }
                // With five pages, position 4 is last: the button appears and the dots hide;
                // moving back to 0–3 reverses this.
                if (position==viewSize-1){
                    btn_goto.setVisibility(View.VISIBLE);
                    ll_dot.setVisibility(View.GONE);
                }else {
                    btn_goto.setVisibility(View.GONE);
                    ll_dot.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    ImageView createImageView(){
        ImageView imageView = new ImageView(this);
        // FIT_XY stretches each guide image to fill the page, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always takes the hint branch.
     */
    private long firstTime;

    @Override
    public void onBackPressed(){

        long secondTime = System.currentTimeMillis();
        // Example: a press at 10000 ms stores firstTime; a second press at 11500 ms is 1500 ms
        // later and exits, while one at 12500 ms is 2500 ms later, shows the hint again and
        // restarts the window.
        if (secondTime - firstTime > 2000) {                                         //如果两次按键时间间隔大于2秒，则不退出
            ToastUtil.showToastShort(GuideActivity.this, GuideActivity.this.getString(R.string.click_next_exit));
            firstTime = secondTime;//更新firstTime
            // The hint press also clears the stored firmware version when one is set.
            if (!TextUtils.isEmpty(AromaLampData.getInstance().getFwversion()))
                AromaLampData.getInstance().setFwversion(null);

        } else {

            MyApplication.appContext.exitApp(0);
        }
    }
}
