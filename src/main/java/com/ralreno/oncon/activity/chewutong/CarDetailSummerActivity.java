/*
 * Shows one vehicle, taken from the intent extra "car", across four swipeable pages: basic info,
 * oil use, mileage and drivers. onCreate reads the car and sets up the network client and progress
 * dialog, then inflates the four pages and fills in the fixed car fields. Selecting a page
 * recolours the four tab labels and loads that page's data. Mileage/oil and drivers come first
 * from the local database helpers and from the network only when nothing is stored; refresh
 * buttons go straight to the network. Network work runs on a new thread and reports through one of
 * two Handlers, which update the views and save results locally.
 */
package com.ralreno.oncon.activity.chewutong;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.Car;
import com.ralreno.oncon.data.CarMileageOil;
import com.ralreno.oncon.data.DriverInfo;
import com.ralreno.oncon.data.db.CarMileageOilHelper;
import com.ralreno.oncon.data.db.DriverInfoHelper;
import com.ralreno.oncon.net.NetInterface;
import com.ralreno.oncon.widget.InfoProgressDialog;
import com.ralreno.oncon.widget.TitleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarDetailSummerActivity extends BaseActivity{
    
    /**
     * Message codes shared by both handlers; each handler reads them only for its own request, so
     * the same numbers can mean a driver-list or a mileage result.
     */
    public static final int GET_FINISH_CARFLEET_SUCCESS = 100;
    public static final int GET_FINISH_CARFLEET_FAIL = 101;
    
    TitleView title;
    
    /**
     * Taken from the intent in onCreate before any view setup, which dereferences it at once; a
     * missing extra ends onCreate with an exception.
     */
    Car car;
    /**
     * Driver list currently bound to the adapter; it is replaced as a whole by the success handler
     * or by the local lookup in setTabBg, never edited in place.
     */
    List<DriverInfo> list = new ArrayList<DriverInfo>();
    CarDriverListAdapter carDriverListAdapter;
    
    DriverInfoHelper helper;
    CarMileageOilHelper carMileageOilHelper;
    /**
     * In-memory mileage/oil record. Once set, getCarMileageOil neither reads the database nor
     * calls the network again. Only a successful remote load that carries a non-null record
     * replaces it.
     */
    CarMileageOil carMileageOilBean;
    
    NetInterface net;
    
    /**
     * One dialog is shared by both remote loads; each handler dismisses it on success and on
     * failure.
     */
    InfoProgressDialog dialog;
    
    //UI控件
    TextView detailTV,//基本信息
            mileTV,//里程统计
            oilTV,//油耗统计
            driverTV;//司机信息
    LinearLayout startView,endView;
    
    /** ViewPager */
    private ViewPager pager;
    PagerTabStrip pagerTab;
    ViewPagerAdapter pAdapter;
    
    private List<View> pageViews;
    LinearLayout detailLayout,mileLayout,oilLayout,driverLayout;
    
    //基本信息
    TextView inforCarIdTV,//车辆ID
            isDangerTV,//是否危险品车辆
            myCarCodeTV,//调度通标识号
            simCodeTV,//车载SIM卡号
            carTypeTV,//车种代码
            frameNoTV,//车架号
            carColorTV;//车辆颜色
    
    //里程统计
    TextView mileCarIdTV,//车辆ID
            monthMileTV;//累计行驶里程
    
    
    //油耗统计
    TextView oilCarIdTV,//车辆ID
            monthOilTV,//本月耗油
            averageOilTV;//百公里平均油耗
    
    //司机信息
    TextView driverCarIdTV;//车辆ID
    ListView car_driver_LV;//司机列表
    
    TextView carIdTV;//车辆ID
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The car must be read before initContentView/initView, because the title and every info
        // field are filled from it.
        car = (Car) getIntent().getSerializableExtra("car");
        net = new NetInterface(this);
        dialog = new InfoProgressDialog(this, R.style.NormalProgressDialog);
        initContentView();
        initView();
        setValues();
    }
    
    /**
     *函数说明：初始化基本元素 
     *   
     */
    private void initContentView() {
        // Must run before initView, since every findViewById there searches this layout.
        setContentView(R.layout.car_detail_summer);//初始化总区域View
    }
    
    /**
     *函数说明：初始化UI元素
     *
     */
    private void initView() {
        title = (TitleView) findViewById(R.id.title);
        title.setTitle(car.getCarNo());
        
        pager = (ViewPager)findViewById(R.id.viewpager);
        pagerTab = (PagerTabStrip)findViewById(R.id.pagertab);
        
        detailTV = (TextView)findViewById(R.id.detailTV);
        mileTV = (TextView)findViewById(R.id.mileTV);
        oilTV = (TextView)findViewById(R.id.oilTV);
        driverTV = (TextView)findViewById(R.id.driverTV);
        // Must run before the pages are added below: the four page layouts it inflates are still
        // null until then.
        initDetailViews();
        
        /** 加载各个页面View */
        pageViews = new ArrayList<View>();
        
        
        // Page order here fixes the indices used elsewhere: 0 basic info, 1 oil, 2 mileage, 3
        // drivers. onClick and setTabBg both rely on this order, so reordering these lines means
        // updating both.
        pageViews.add(detailLayout);
        pageViews.add(oilLayout);
        pageViews.add(mileLayout);
        pageViews.add(driverLayout);
        
        /** 设置适配器 */
         pager.setAdapter(new ViewPagerAdapter(pageViews));
        pager.setCurrentItem(0);
        MyOnPageChangeListener listener = new MyOnPageChangeListener();
        pager.setOnPageChangeListener(listener);
        
    }
    
    /**
     * Inflates the four pages with no parent (the pager attaches them) and looks up each page's
     * fields. It fills the values known from the car, creates both database helpers for the
     * logged-in username, and binds the driver adapter to the still-empty list.
     */
    public void initDetailViews() {
        
        detailLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.car_info, null);
        oilLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.car_oile, null);
        mileLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.car_mile, null);
        driverLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.car_driver, null);
        
        // Lookups are scoped to each page layout because the id carIdTV appears in all four; an
        // activity-wide findViewById could not tell them apart.
        inforCarIdTV = (TextView)detailLayout.findViewById(R.id.carIdTV);
        isDangerTV = (TextView)detailLayout.findViewById(R.id.dangerTV);
        myCarCodeTV = (TextView)detailLayout.findViewById(R.id.myCarCodeTV);
        simCodeTV = (TextView)detailLayout.findViewById(R.id.simCodeTV);
        carTypeTV = (TextView)detailLayout.findViewById(R.id.carTypeTV);
        frameNoTV = (TextView)detailLayout.findViewById(R.id.frameNoTV);
        carColorTV = (TextView)detailLayout.findViewById(R.id.carColorTV);
        
        oilCarIdTV = (TextView)oilLayout.findViewById(R.id.carIdTV);
        monthOilTV = (TextView)oilLayout.findViewById(R.id.monthTV);
        averageOilTV = (TextView)oilLayout.findViewById(R.id.averageOilTV);
        
        mileCarIdTV = (TextView)mileLayout.findViewById(R.id.carIdTV);
        monthMileTV = (TextView)mileLayout.findViewById(R.id.mileTV);
        
        driverCarIdTV = (TextView)driverLayout.findViewById(R.id.carIdTV);
        car_driver_LV = (ListView)driverLayout.findViewById(R.id.car_driver_LV);
        
        inforCarIdTV.setText("车辆编号 ："+car.getCarId());
        oilCarIdTV.setText("车辆编号 ："+car.getCarId());
        mileCarIdTV.setText("车辆编号 ："+car.getCarId());
        driverCarIdTV.setText("车辆编号 ："+car.getCarId());
        
        isDangerTV.setText(car.getDangerFlag());
        myCarCodeTV.setText(car.getMyCarCode());
        simCodeTV.setText(car.getSimCode());
        // Car type and colour arrive as codes and are turned into display text by CarUtils; the
        // other fields are shown as stored.
        carTypeTV.setText(CarUtils.getCarType(car.getCarType()));
        frameNoTV.setText(car.getFrameNo());
        carColorTV.setText(CarUtils.getCarColor(car.getCarColor()));
        averageOilTV.setText(car.getAverageOil());
        
        // Driver records are looked up and saved under the current username, so each account keeps
        // its own local copy.
        helper = new DriverInfoHelper(AccountData.getInstance().getUsername());
        carDriverListAdapter = new CarDriverListAdapter(this, list);
        car_driver_LV.setAdapter(carDriverListAdapter);
        
        carMileageOilHelper = new CarMileageOilHelper(AccountData.getInstance().getUsername());
    }
    
    public void setValues() {
        
    }
    
    @Override
    public void onClick(View v) {
        // Tab labels jump to the page whose index matches the pageViews order; selecting the page
        // then triggers setTabBg through the listener. Refresh buttons skip the local copies and
        // go straight to the network.
        switch(v.getId()) {
            case R.id.common_title_TV_left:
                finish();
                break;
            case R.id.detailTV:
                pager.setCurrentItem(0);
                break;
            case R.id.oilTV:
                pager.setCurrentItem(1);
                break;
            case R.id.mileTV:
                pager.setCurrentItem(2);
                break;
            case R.id.driverTV:
                pager.setCurrentItem(3);
                break;
            case R.id.car_driver_freshBtn:
                loadDriverListFromRemote();
                break;
            case R.id.car_mileage_freshBtn:
                loadCarMileageOilFromRemote();
                break;
            // Oil and mileage come back in one record, so both refresh buttons run the same
            // loader.
            case R.id.car_oil_freshBtn:
                loadCarMileageOilFromRemote();
                break;
        }
    }
    
    /**
     * Fetches the car's driver ids on a worker thread. For each id it uses the stored driver when
     * that record is complete, or fetches the full record remotely. It then posts the built list
     * to mUIHandler, or posts the failure code for a null response, a non-"0" status or any
     * exception.
     */
    private void loadDriverListFromRemote() {
        dialog.setMessage("正在加载数据...");
        dialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                     JSONObject result = net.getDriverList(
                            AccountData.getInstance().getUsername(),
                            AccountData.getInstance().getCorpNo(), car.getFleetId(),
                            car.getCarId());
                    if (result != null) {
                        String status = result.getString("status");
                        // Status "0" is the only value treated as success; any other status is
                        // reported as a failure.
                        if ("0".equals(status)) {
                            JSONArray array = result.getJSONArray("driverList");
                            // A new list is built here instead of clearing the old one. The
                            // adapter keeps showing the previous list until the handler calls
                            // setmList.
                            final List<DriverInfo> drivers = new ArrayList<DriverInfo>();
                            for (int i=0;i<array.length();i++) {
                                DriverInfo bean = null;
                                JSONObject jo = array.getJSONObject(i);
                                String driverId = jo.getString("driverId");
                                // The local record is dereferenced right away; any exception from
                                // here on is caught below and fails the whole load, not just this
                                // driver.
                                bean = helper.findByDriverId(driverId);//本地查询driver是否有保存
                                // A stored driver is reused only when both licence and effect date
                                // are non-empty; otherwise the full record is fetched again.
                                if (StringUtils.isNull(bean.getDrivingLicence()) || StringUtils.isNull(bean.getEffectDate())){
                                    //结构不完整，重新获取
                                    JSONObject remoteDriver = net.getDriverInfo(AccountData
                                            .getInstance().getCorpNo(),
                                            driverId);
                                 // If the remote fetch returns null or a non-"0" status, the
                                 // incomplete local record is kept and still added to the list.
                                 if (remoteDriver != null) {
                                    String status1 = remoteDriver.getString("status");
                                    if ("0".equals(status1)) {
                                       
                                        String driverId1 = remoteDriver.getString("driverId");
                                        String driverName = remoteDriver.getString("driverName");
                                        String sex = remoteDriver.getString("sex");
                                        String phone = remoteDriver.getString("phone");
                                        String idCard = remoteDriver.getString("idCard");
                                        String address = remoteDriver.getString("address");
                                        String politicalStatus =  remoteDriver.getString("politicalStatus");
                                        String education = remoteDriver.getString("education");
                                        String drivingLicence = remoteDriver.getString("drivingLicence");
                                        String eligibilityNo = remoteDriver.getString("eligibilityNo");
                                        String licenceOrg = remoteDriver.getString("licenceOrg");
                                        String birthday = remoteDriver.getString("birthday");
                                        String employedDate = remoteDriver.getString("employedDate");
                                        String effectDate =remoteDriver.getString("effectDate");
                                        // The creation time is carried over from the local record,
                                        // so re-saving the refreshed driver keeps its original
                                        // value.
                                        String createTime = bean.getCreateTime();
                                        
                                        bean = new DriverInfo(AccountData
                                                .getInstance().getCorpNo(),
                                                driverId1, driverName, sex, phone, idCard, address, politicalStatus,
                                                education, drivingLicence, eligibilityNo, licenceOrg, birthday, employedDate,
                                                effectDate, createTime);
                                       
                                   }
                                }
                                  
                                }
                               
                                // One entry is added per id, in the order the server listed them.
                                drivers.add(bean);
                            }
                            // The list goes to the UI thread as msg.obj; views and the adapter
                            // must not be touched from this worker thread.
                            mUIHandler.obtainMessage(GET_FINISH_CARFLEET_SUCCESS, drivers).sendToTarget();
                        } else {
                            mUIHandler.sendEmptyMessage(GET_FINISH_CARFLEET_FAIL);
                        }
                    } else {
                        mUIHandler.sendEmptyMessage(GET_FINISH_CARFLEET_FAIL);
                    }
                } catch (Exception e) {
                    mUIHandler.sendEmptyMessage(GET_FINISH_CARFLEET_FAIL);
                    e.printStackTrace();
                }
            }
        }).start();
    }
    
    /**
     * Created with the no-argument Handler constructor during construction, so it runs on the
     * thread that built the activity. On success it swaps the adapter's list and saves the drivers
     * and their car links. On failure it only dismisses the dialog and shows a toast.
     */
    Handler mUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_FINISH_CARFLEET_SUCCESS:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Also replaces the list field, so later reads in this activity see the
                    // fetched list.
                    list = (List<DriverInfo>) msg.obj;
                    carDriverListAdapter.setmList(list);
                    carDriverListAdapter.notifyDataSetChanged();
                    // An empty result saves nothing, so the next visit to the driver page finds no
                    // local rows and fetches from the network again.
                    if (list.size() > 0) {
                        helper.addList(list);
                        for (DriverInfo d : list) {
                            // This car-to-driver link is what helper.findByCarId reads in
                            // setTabBg, so without it the page would keep going to the network.
                            helper.addCarVsDriver(car.getCarId(), d.getDriverId());
                            
                        }
                    }
                    break;
                case GET_FINISH_CARFLEET_FAIL:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    toastToMessage("获取司机列表失败！");
                    break;
            }
        }
    };
    
    /**
     * Fetches this month's mileage and oil for the car on a worker thread and posts the first
     * returned record, or null when the array is empty, to mUIHandler1. A null response, a non-"0"
     * status or any exception posts the failure code.
     */
    private void loadCarMileageOilFromRemote() {
        dialog.setMessage("正在加载数据...");
        dialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    //获取日期
                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                    String formattedDate = df.format(c.getTime());
                    // The range runs from the first of the current month to the end of today. For
                    // a formatted date "YYYYMMDD", start is "YYYYMM01 000000" and end is "YYYYMMDD
                    // 235959".
                    String startDate = formattedDate.substring(0, 6)+"01"+" 000000";
                    String endDate = formattedDate+" 235959";
                    JSONObject result = net.getMileageList(
                            AccountData.getInstance().getUsername(),
                            AccountData.getInstance().getCorpNo(), car.getCarId(),
                            startDate, endDate);
                    if (result != null) {
                        String status = result.getString("status");
                        if ("0".equals(status)) {
                            JSONArray array = result.getJSONArray("driverList");
                            
                            // only the first entry is used
                            CarMileageOil bean = null;
                            // An empty array still counts as success but posts a null record; the
                            // handler then keeps whatever record it already had.
                            if (array.length() > 0) {
                                JSONObject jo = array.getJSONObject(0);
                                bean = new CarMileageOil();
                                bean.setCarId(jo.getString("carId"));
                                bean.setCarNo(jo.getString("carNo"));
                                bean.setMileage(jo.getString("mileage"));
                                bean.setOil(jo.getString("oil"));
                            }
                            // Posted to mUIHandler1, not mUIHandler, because both use the same
                            // message codes but expect different objects.
                            mUIHandler1.obtainMessage(GET_FINISH_CARFLEET_SUCCESS, bean).sendToTarget();
                        } else {
                            mUIHandler1.sendEmptyMessage(GET_FINISH_CARFLEET_FAIL);
                        }
                    } else {
                        mUIHandler1.sendEmptyMessage(GET_FINISH_CARFLEET_FAIL);
                    }
                } catch (Exception e) {
                    mUIHandler1.sendEmptyMessage(GET_FINISH_CARFLEET_FAIL);
                    e.printStackTrace();
                }
            }
        }).start();
    }
    
    /**
     * Handles mileage/oil results on the activity's thread. A non-null record replaces the cached
     * one. Whenever a cached record exists after that, it is saved through carMileageOilHelper and
     * shown on both the oil and mileage pages.
     */
    Handler mUIHandler1 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_FINISH_CARFLEET_SUCCESS:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    
                    // A null record (empty array) leaves the earlier cached record in place, so a
                    // refresh that finds nothing still re-saves and re-shows the old values.
                    if (msg.obj != null) {
                        carMileageOilBean = (CarMileageOil) msg.obj;
                    }
                    if(carMileageOilBean != null) {
                        // Saving here lets getCarMileageOil find the record locally the next time
                        // no record is cached in memory.
                        carMileageOilHelper.add(carMileageOilBean);
                        monthOilTV.setText(carMileageOilBean.getOil());
                        monthMileTV.setText(carMileageOilBean.getMileage());
                    }
                    break;
                case GET_FINISH_CARFLEET_FAIL:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    toastToMessage("获取里程油耗失败！");
                    break;
            }
        }
    };
    
    /**
     * Only onPageSelected does anything; scroll progress and scroll state are ignored.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {
            
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
            
        }

        /**
         * arg0 is the newly selected page index; 0 to 3 are passed to setTabBg unchanged and any
         * other value is ignored.
         */
        public void onPageSelected(int arg0) {
            Log.d("CarDetail","selected arg0 "+arg0);
            switch (arg0) {
                case 0:
                    setTabBg(0);
                    break;
                case 1:
                    setTabBg(1);
                    break;
                case 2:
                    setTabBg(2);
                    break;
                case 3:
                    setTabBg(3);
                    break;
            }
        }
    }
    
    /**
     * Gives the label at index the pressed background and the other three the normal one, then
     * loads that page's data. Indices 1 (oil) and 2 (mileage) share getCarMileageOil because one
     * record feeds both pages. Index 3 reads the car's linked drivers locally, and index 0 loads
     * nothing.
     */
    public void setTabBg(int index) {
       
        if (index == 0) {
            detailTV.setBackgroundResource(R.drawable.car_choosetime_bgpressed);
            mileTV.setBackgroundResource(R.drawable.car_choosetime_bg);
            oilTV.setBackgroundResource(R.drawable.car_choosetime_bg);
            driverTV.setBackgroundResource(R.drawable.car_choosetime_bg);
        } else if (index == 1) {
            detailTV.setBackgroundResource(R.drawable.car_choosetime_bg);
            oilTV.setBackgroundResource(R.drawable.car_choosetime_bgpressed);
            mileTV.setBackgroundResource(R.drawable.car_choosetime_bg);
            driverTV.setBackgroundResource(R.drawable.car_choosetime_bg);
            getCarMileageOil();
            
        } else if (index == 2) {
            detailTV.setBackgroundResource(R.drawable.car_choosetime_bg);
            oilTV.setBackgroundResource(R.drawable.car_choosetime_bg);
            mileTV.setBackgroundResource(R.drawable.car_choosetime_bgpressed);
            driverTV.setBackgroundResource(R.drawable.car_choosetime_bg);
            getCarMileageOil();
        } else if (index == 3) {
            detailTV.setBackgroundResource(R.drawable.car_choosetime_bg);
            oilTV.setBackgroundResource(R.drawable.car_choosetime_bg);
            mileTV.setBackgroundResource(R.drawable.car_choosetime_bg);
            driverTV.setBackgroundResource(R.drawable.car_choosetime_bgpressed);
            list = helper.findByCarId(car.getCarId());
            // With no linked drivers stored, the list field stays the empty local result until the
            // remote load's handler replaces it.
            if (list.size() <= 0) {
                loadDriverListFromRemote();
            } else {                
                carDriverListAdapter.setmList(list);
                carDriverListAdapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Looks for the mileage/oil record in memory, then in the database, then on the network. The
     * remote load runs only when both earlier lookups give null; otherwise the record found is
     * shown on the oil and mileage pages at once.
     */
    private void getCarMileageOil() {
        if (carMileageOilBean == null) {
            carMileageOilBean = carMileageOilHelper.findByCarId(car.getCarId());
        }
        if (carMileageOilBean == null) {
            loadCarMileageOilFromRemote();
        } else {
            monthOilTV.setText(carMileageOilBean.getOil());
            monthMileTV.setText(carMileageOilBean.getMileage());
            
        }
    }
    
}
