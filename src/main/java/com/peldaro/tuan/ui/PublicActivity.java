package com.peldaro.tuan.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.ui.fans.EventFragment;
import com.peldaro.tuan.ui.fans.FragmentFans;
import com.peldaro.tuan.ui.fans.HuaTiFragment;
import com.peldaro.tuan.ui.fans.IDoActivity;
import com.peldaro.tuan.ui.fans.PostEventActivity;
import com.peldaro.tuan.ui.fans.WishListActivity;
import com.peldaro.tuan.ui.usercenter.LoginActivity;
import com.peldaro.tuan.ui.usercenter.MeFragment;
import com.peldaro.tuan.utils.PreferencesManager;
import com.peldaro.tuan.view.BadgeView;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 底部导航的title
 *
 */
public class PublicActivity extends FragmentActivity implements View.OnClickListener, com.peldaro.tuan.callback.Callback{

	public static final int WHAT_SHOWWELCOME         = 0x1;
	/**
	 * Same sentinel that JSONParser.getResult returns for an empty response.
	 */
	public static final int ERRORPARAM = -100; // 数据错误码
	private ImageView iv_base_fentuan, iv_base_huati,iv_base_huodong, iv_base_me;
	private ImageView iv_event_xin, iv_event_write,iv_topic_write, iv_addgroup;
	private TextView tv_tuanname, tv_base_tuanguanli;
	private ImageButton ib_base_back;
	private LinearLayout ll_base_fentuan,ll_base_huati, ll_base_huodong,ll_base_me;

	//当前Activity中的Fragment
	private FragmentManager mFragmentManager;
	private FragmentTransaction fragmentTransaction;
	private FragmentFans mFragmentFans;//分团Fragment
	private HuaTiFragment mHuaTiFragment;//话题Fragment
	private EventFragment mEventFragment;//活动Fragment
	private MeFragment mMeFragment;//我的Fragment

	private OnMessageGetReceiver onMessageGetReceiver = new OnMessageGetReceiver();

	/**
	 * 变量  活动，话题， 个人中心通知角标
	 */
	private int huati, event ,total;
	private BadgeView huatiBadge,eventBadge, meBadge;
	
	private AppContext app;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A recreated page starts again on the group tab: the old tabs are not restored, as the
		// fields that show and hide them start empty.
		super.onCreate(null);
		setContentView(R.layout.activity_base_new);

		app = (AppContext) this.getApplication();

		mFragmentManager = this.getSupportFragmentManager();
		fragmentTransaction = mFragmentManager.beginTransaction();
		findView();
		setListener();
		// Badges are read before the first fragment is added, and the receiver is registered last,
		// so broadcasts can only arrive once the badges exist.
		initData();

		//友盟统计
		MobclickAgent.updateOnlineConfig(this);  //自动更新
	}

	/**
	 * 寻找显示组件
	 */
	private void findView() {
		tv_tuanname = (TextView) this.findViewById(R.id.tv_base_header);
		tv_base_tuanguanli = (TextView) this.findViewById(R.id.tv_base_tuanguanli);
		ll_base_fentuan = (LinearLayout) this.findViewById(R.id.ll_base_fentuan);
		ll_base_huati = (LinearLayout) this.findViewById(R.id.ll_base_huati);
		ll_base_huodong = (LinearLayout) this.findViewById(R.id.ll_base_huodong);
		ll_base_me = (LinearLayout) this.findViewById(R.id.ll_base_me);
		ib_base_back =  (ImageButton) findViewById(R.id.ib_base_back);
		iv_base_fentuan = (ImageView) this.findViewById(R.id.iv_base_fentuan);
		iv_base_huati = (ImageView) this.findViewById(R.id.iv_base_huati);
		iv_base_huodong = (ImageView) this.findViewById(R.id.iv_base_huodong);
		iv_addgroup = (ImageView) this.findViewById(R.id.iv_addgroup);
		iv_base_me = (ImageView) this.findViewById(R.id.iv_base_me);
		
		eventBadge = new BadgeView(this, iv_base_huodong);
		huatiBadge = new BadgeView(this, iv_base_huati);
		meBadge = new BadgeView(this, iv_base_me);
		iv_event_xin = (ImageView) this.findViewById(R.id.iv_tuan_evevt_xin);
		iv_event_write = (ImageView) this.findViewById(R.id.iv_tuan_evevt_write);
		iv_topic_write = (ImageView) this.findViewById(R.id.iv_tuan_topic_write);
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		ll_base_fentuan.setOnClickListener(this);
		ll_base_huati.setOnClickListener(this);
		ll_base_huodong.setOnClickListener(this);
		ll_base_me.setOnClickListener(this);
		ib_base_back.setOnClickListener(this);
		
		iv_event_xin.setOnClickListener(this);
		iv_event_write.setOnClickListener(this);
		iv_addgroup.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		//初始化角标
		initNumView(); 
		
		//初始化第一个fragment
		goToFragmentFans();
		
		//注册广播（控制角标）
		registerReceiver(onMessageGetReceiver, new IntentFilter("com.peldaro.tuan.RECEIVER_MESSAGE_REFRESH"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Wrapped so that a receiver which was never registered, because onCreate ended early,
			// does not crash teardown.
			unregisterReceiver(onMessageGetReceiver);
		} catch (Exception e) {
		}
	}
	
	@Override
    protected void onResume() {
       // Re-reads the counts on every return to this screen, because other screens may change the
       // stored values.
       initNumView();
       super.onResume();
       MobclickAgent.onResume(this);    //友盟页面跟踪
    }

    public void onPause() {
       super.onPause();
       MobclickAgent.onPause(this);    //友盟页面跟踪
    }

	/**
	 * fragment跳转实现
	 */
	private void goToFragmentFans() {
		mFragmentFans = new FragmentFans();
		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();
		fragmentTransaction.add(R.id.fragment_place, mFragmentFans);
		// Allows committing after state has been saved. The tab change may then be lost if the
		// activity is restored.
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		// Each click gets a fresh transaction. Tabs are hidden and shown rather than replaced, so
		// each fragment keeps its state after its first add.
		fragmentTransaction = mFragmentManager.beginTransaction();
		switch (v.getId()) {
		case R.id.ib_base_back: // 返回
			finish();
			break;
		case R.id.iv_tuan_evevt_xin: // 许愿
			Intent intent = new Intent(this, WishListActivity.class);
			intent.putExtra("starname", ConstantValues.STARNAME);
			intent.putExtra("cover", ConstantValues.STARCOVER);
			startActivity(intent);
			break;
		case R.id.iv_tuan_evevt_write: // 发布活动
			Intent eventIntent = new Intent(this, PostEventActivity.class);
			eventIntent.putExtra("type", 0);
			startActivity(eventIntent);
			break;
		case R.id.ll_base_fentuan: // 分团
			if (mHuaTiFragment != null)
				fragmentTransaction.hide(mHuaTiFragment);
			if (mEventFragment != null)
				fragmentTransaction.hide(mEventFragment);
			if (mMeFragment != null)
				fragmentTransaction.hide(mMeFragment);
			if (mFragmentFans == null) {
				mFragmentFans = new FragmentFans();
				fragmentTransaction.add(R.id.fragment_place, mFragmentFans);
			} else {
				fragmentTransaction.show(mFragmentFans);
			}
			// Every tab icon is reset to its plain image first; only the selected one is then set
			// to its highlighted image.
			setVisibleTabbar();
			tv_tuanname.setText(ConstantValues.GROUPNAME);
			iv_base_fentuan.setImageResource(R.drawable.fentuanlight);
			tv_base_tuanguanli.setVisibility(ConstantValues.ISADMIN ? View.VISIBLE : View.GONE);
			setTitleLayout(v.getId());
			fragmentTransaction.commitAllowingStateLoss();
			break;

		case R.id.ll_base_huati: // 话题
			// 隐藏分团Fragment
			if (mFragmentFans != null)
				fragmentTransaction.hide(mFragmentFans);
			// 隐藏活动Fragment
			if (mEventFragment != null)
				fragmentTransaction.hide(mEventFragment);
			if (mMeFragment != null)
				fragmentTransaction.hide(mMeFragment);
			if (mHuaTiFragment == null) {
				mHuaTiFragment = new HuaTiFragment();
				fragmentTransaction.add(R.id.fragment_place, mHuaTiFragment);
			} else {
				fragmentTransaction.show(mHuaTiFragment);
			}
			setVisibleTabbar();
			tv_tuanname.setText("话题");
			iv_base_huati.setImageResource(R.drawable.huatilight);
			setTitleLayout(v.getId());
			fragmentTransaction.commitAllowingStateLoss();
			
			/**
			 * 条目点击后重置角标(指派单独角标)
			 */
			total = total - huati;
			huati = 0;
			PreferencesManager.getInstance().setConfigValue("Total"+ConstantValues.GROUPID, total > 0 ? total + "" : "0");
			PreferencesManager.getInstance().setConfigValue("Topic" + ConstantValues.GROUPID, "0");
			huatiBadge.hide();
			
			break;

		case R.id.ll_base_huodong: // 活动
			// 隐藏分团Fragment
			if (mFragmentFans != null)
				fragmentTransaction.hide(mFragmentFans);
			// 隐藏话题Fragment
			if (mHuaTiFragment != null)
				fragmentTransaction.hide(mHuaTiFragment);
			if (mMeFragment != null)
				fragmentTransaction.hide(mMeFragment);
			if (mEventFragment == null) {
				mEventFragment = new EventFragment();
				fragmentTransaction.add(R.id.fragment_place, mEventFragment);
			} else {
				fragmentTransaction.show(mEventFragment);
			}
			setVisibleTabbar();
			tv_tuanname.setText("活动");
			iv_base_huodong.setImageResource(R.drawable.huodonglight);
			setTitleLayout(v.getId());
			fragmentTransaction.commitAllowingStateLoss();
			
			/**
			 * 条目点击后重置角标
			 */
			eventBadge.hide();
			total = total - event;
			event = 0;
			PreferencesManager.getInstance().setConfigValue("Total"+ConstantValues.GROUPID, total > 0 ? total + "" : "0");
			PreferencesManager.getInstance().setConfigValue("Event" + ConstantValues.GROUPID, "0");
			
			break;

		case R.id.ll_base_me: // 个人中心
			if (app.isLogin()) {
				// 隐藏分团Fragment
				if (mFragmentFans != null)
					fragmentTransaction.hide(mFragmentFans);
				// 隐藏活动Fragment
				if (mEventFragment != null)
					fragmentTransaction.hide(mEventFragment);

				if (mHuaTiFragment != null)
					fragmentTransaction.hide(mHuaTiFragment);

				if (mMeFragment == null) {
					mMeFragment = new MeFragment();
					fragmentTransaction.add(R.id.fragment_place, mMeFragment);
				} else {
					fragmentTransaction.show(mMeFragment);
				}
				setVisibleTabbar();
				tv_tuanname.setText("ME");
				iv_base_me.setImageResource(R.drawable.melight);
				setTitleLayout(v.getId());
			}else {
				startActivity(new Intent(this, LoginActivity.class));

			}
			fragmentTransaction.commitAllowingStateLoss();
			break;
		case R.id.iv_addgroup:
			if(AppContext.memberId ==0 ){
				startActivity(new Intent(this, LoginActivity.class));
				return;
			}
			startActivity(new Intent(this, IDoActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 设置tabar
	 */
	private void setVisibleTabbar() {
		 iv_base_fentuan.setImageResource(R.drawable.fentuan);
		 iv_base_huati.setImageResource(R.drawable.huati);
		 iv_base_huodong.setImageResource(R.drawable.huodong);
		 iv_base_me.setImageResource(R.drawable.me);
	}
    
	/**
	 * 通过布局ID 设置标题
	 * @param id    布局ID
	 */
     private void setTitleLayout(int id){
    	 // All header action icons are hidden first, and each tab case turns on only its own
    	 // icons.
    	 iv_event_xin.setVisibility(View.GONE);
    	 iv_event_write.setVisibility(View.GONE);
    	 iv_topic_write.setVisibility(View.GONE);

    	 iv_addgroup.setVisibility(ConstantValues.ISCHECK ? View.GONE : View.VISIBLE);
    	 
    	 switch (id) {
    	
		  case R.id.ll_base_huati:
			PreferencesManager pref = PreferencesManager.getInstance();
	        // Stores the time the topic or event tab was opened, in seconds since the epoch, under
	        // a key specific to the group.
	        pref.setConfigValue("TIME" + ConstantValues.GROUPID, (System.currentTimeMillis() / 1000) + "");
			  
	        iv_topic_write.setVisibility(ConstantValues.ISCHECK ? View.VISIBLE : View.GONE); // 若已加入且审核通过则显示发布
    		tv_base_tuanguanli.setVisibility(View.GONE);
			break;
			
          case R.id.ll_base_huodong:
        	  PreferencesManager manager = PreferencesManager.getInstance();
  	          manager.setConfigValue("TIME" + ConstantValues.GROUPID, (System.currentTimeMillis() / 1000) + "");
  	        
  	        iv_event_xin.setVisibility(View.VISIBLE); // 显示许愿
  	        
	      	if(ConstantValues.ISADMIN)
	      		iv_event_write.setVisibility(View.VISIBLE); 	// 若为管理员则显示活动
			else
				iv_event_write.setVisibility(View.GONE);		//反之隐藏
      		tv_base_tuanguanli.setVisibility(View.GONE);
			
			break;

		case R.id.ll_base_me:
			// Overrides the ISCHECK rule above, so the add-group icon never shows on the Me tab.
			iv_addgroup.setVisibility(View.GONE);
			
            tv_base_tuanguanli.setVisibility(View.GONE);
			
			break;
		}
     }
	
	@Override
	public void onCallBack(String result, int type) {
		// Only the fragment currently visible gets its header action restored.
		if(mHuaTiFragment != null && mHuaTiFragment.isVisible() )
			iv_topic_write.setVisibility(View.VISIBLE);
		if(mEventFragment != null && mEventFragment.isVisible() )
			iv_event_write.setVisibility(ConstantValues.ISADMIN? View.VISIBLE : View.GONE);
		
	}
	
	/**
	 * 初始化数量
	 */
	private void initNumView() {
		if(app.isLogin()){
			PreferencesManager pref = PreferencesManager.getInstance();
			String topic = pref.getConfigValue("Topic" + ConstantValues.GROUPID);		//话题
			String event = pref.getConfigValue("Event" + ConstantValues.GROUPID);		//活动
			// Each value is read on its own; a missing or non-numeric one counts as 0.
			huati = NumberUtils.toInt(topic);
			this.event = NumberUtils.toInt(event);
			total = NumberUtils.toInt(pref.getConfigValue("Total" + ConstantValues.GROUPID));
			if(StringUtils.isEmpty(topic) || topic.equals("0")){
				huatiBadge.hide();
			}else{
				huatiBadge.setText(topic);
				huatiBadge.show();
			}
			  
			if(StringUtils.isEmpty(event) || event.equals("0")){
				eventBadge.hide();
			}else{
				eventBadge.setText(event);
				eventBadge.show();
			}
			
			String me = PreferencesManager.getInstance().getConfigValue("ME");
			if(StringUtils.isEmpty(me) || me.equals("0")){
				meBadge.hide();
			}else{
				meBadge.setText(me);
				meBadge.show();
			}
		}
	}


	class OnMessageGetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.peldaro.tuan.RECEIVER_MESSAGE_REFRESH")){
				initNumView();
			}
		}
	}
}
