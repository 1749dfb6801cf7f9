/*
 * Home screen tab that shows the user's actions as a grid of icons, two per list row, rebuilt on
 * every resume. Which icons appear depends on two boolean preferences: admin users get five extra
 * icons, node users get one more, and every user gets the create-driver and dispatch icons. The
 * list view is found through the hosting MainActivity in onActivityCreated, which runs before
 * onResume fills it. Taps on a cell are routed by the cell's visible label text, so the labels
 * from the string resources must match the literal cases in the click handler.
 */
package com.solmelor.house.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melnolix.android.common.component.model.KeyValue;
import com.melnolix.android.common.util.JsonUtils;
import com.melnolix.android.common.widget.adapter.ListAdapter;
import com.melnolix.android.common.widget.adapter.ListViewHolder;
import com.melnolix.upgrade.util.PreferencesUtils;
import com.solmelor.house.R;
import com.solmelor.house.activity.AddDriverActivity;
import com.solmelor.house.activity.BindingBoxCodeScanCaptureActivity;
import com.solmelor.house.activity.DispatchOrderListActivity;
import com.solmelor.house.activity.MainActivity;
import com.solmelor.house.activity.NodeScanGridViewActivity;
import com.solmelor.house.activity.OrderCaptureScanActivity;
import com.solmelor.house.activity.OrderSortCaptureScanActivity;
import com.solmelor.house.activity.SwitchCompany;
import com.solmelor.house.model.HomeIcon;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
	
	protected MainActivity mainActivity;
	
	private ListView listView;
	private List<HomeIcon> icons;
	private View rootView;

	/**
	 * The tag becomes fragmentName; the no-argument constructor leaves it null and serves the
	 * framework when it recreates the fragment.
	 */
	@SuppressLint("ValidFragment")
	public HomeFragment(String tag) {
		fragmentName = tag;
	}
	
	public HomeFragment(){}
	
	@Override
	protected void onMessageResponse(int reqCode, String message) {
		
	}

	@Override
	protected void onErrorResponse(int reqCode, KeyValue error) {
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getActivity is cast to MainActivity, so hosting this fragment in any other activity
		// throws ClassCastException here.
		mainActivity = (MainActivity)getActivity();
		bindViews();
	}

	private void bindViews() {
		// The lookup searches the activity's whole view hierarchy, so it depends on this
		// fragment's view already being attached, which holds by onActivityCreated.
		listView = (ListView) mainActivity.findViewById(R.id.list_view);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onClick(View view) {
		// Receiving and sending open the same scanner, told apart by order type 1 or 2 under
		// queryOrderTypeKey; ids not listed show the mainlinked_online_tips toast.
		switch(view.getId()) {
		case R.id.home_receiver_layout:
			Intent receiverIntent = new Intent(mainActivity,OrderCaptureScanActivity.class);
			receiverIntent.putExtra(OrderCaptureScanActivity.queryOrderTypeKey, 1);
			startActivity(receiverIntent);
			break;
		case R.id.home_send_layout:
			Intent sendIntent = new Intent(mainActivity,OrderCaptureScanActivity.class);
			sendIntent.putExtra(OrderCaptureScanActivity.queryOrderTypeKey, 2);
			startActivity(sendIntent);
			
			break;
		case R.id.home_scannode_layout:
			startActivity(new Intent(mainActivity, NodeScanGridViewActivity.class));
			break;
		case R.id.home_biding_layout:
			startActivity(new Intent(mainActivity,BindingBoxCodeScanCaptureActivity.class));
			break;
		case R.id.home_createdriver_layout:
			startActivity(new Intent(mainActivity, AddDriverActivity.class));
			break;
		case R.id.home_dispatch_layout:
			String companyInfos = (String)PreferencesUtils.get(mainActivity, 
				"melnoLix_House_Client_SP", "companyList", "");
			if(!TextUtils.isEmpty(companyInfos)){
				ArrayList companyInfoList = JsonUtils.fromJson(companyInfos, ArrayList.class);
			}
			
			startActivity(new Intent(mainActivity, DispatchOrderListActivity.class));
			break;
		case R.id.home_ordersort_layout:
			startActivity(new Intent(mainActivity,OrderSortCaptureScanActivity.class));
			break;
		default:
			mainActivity.showToastById(R.string.mainlinked_online_tips);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps rootView and icons alive across configuration changes, and
		// onCreateView and populateIcons reuse them.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		// The view is inflated only once per instance; since the instance is retained, later calls
		// return the same root view.
		if(rootView == null)
			rootView = inflater.inflate(R.layout.layout_home_fragment_view,null);
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding on every resume picks up permission flags changed while another screen was
		// open.
		populateIcons();
	}
	
	private void populateIcons(){
		// The existing list is cleared rather than replaced, so the same list object is handed to
		// the new adapter below.
		if (icons == null) {
			icons = new ArrayList<HomeIcon>();
		}else{
			icons.clear();
		}
		
		// Both flags default to false when absent, so a user with neither sees only the two common
		// icons. Example: admin and node give 5 + 1 + 2 = 8 icons, four rows of two.
		boolean isAdmin = (boolean)PreferencesUtils.get(mainActivity, 
						"melnoLix_House_Client_SP", "HOUSEADMIN", false);
		boolean isNode = (boolean)PreferencesUtils.get(mainActivity, 
				"melnoLix_House_Client_SP", "HOUSENODE", false);
		if(isAdmin){
			icons.add(new HomeIcon(R.mipmap.home_receiver_icon,getString(R.string.mainlinked_receiver_title)));
			icons.add(new HomeIcon(R.mipmap.home_send_icon,getString(R.string.mainlinked_send_title)));
			icons.add(new HomeIcon(R.mipmap.home_boxcode_icon,getString(R.string.mainlinked_bidingcode_title)));
			icons.add(new HomeIcon(R.mipmap.home_ordersotr_icon,getString(R.string.mainlinked_ordersort_title)));
			icons.add(new HomeIcon(R.mipmap.home_carsotr_icon,getString(R.string.mainlinked_carsort_title)));
		}
		/*1.检测是否有点权限,2.如果有该权限则放入*/
		if(isNode)	icons.add(new HomeIcon(R.mipmap.home_scannode_icon,getString(R.string.mainlinked_scannode_title)));			
		
		icons.add(new HomeIcon(R.mipmap.home_createdriver_icon, 
				getString(R.string.mainlinked_createdriver_title)));
		icons.add(new HomeIcon(R.mipmap.home_dispatch_icon, 
				getString(R.string.mainlinked_dispatch_title)));
			
		// Each list row shows two icons; leftCell and rightCell are rebuilt for every row bound,
		// so they only hold the row being converted at that moment.
		ListAdapter<HomeIcon> adapter = new ListAdapter<HomeIcon>(mainActivity, 
			icons, R.layout.home_list_item, 2) {
			
			private IconCell leftCell;
			private IconCell rightCell;

			@Override
			public void convert(ListViewHolder holder, HomeIcon item,
					final int position) {
				leftCell = new IconCell(holder.getView(R.id.home_left_layout), position);
				rightCell = new IconCell(holder.getView(R.id.home_right_layout), position);
				
				// columns * position is the index of the row's first icon; with two columns, row 1
				// binds icons 2 and 3 and row 3 binds icons 6 and 7.
				leftCell.bindIcon(columns * position);
				rightCell.bindIcon(columns * position + 1);
			}
			
			class IconCell {
				
				private LinearLayout container;
				private ImageView iconView;
				private TextView labelView;
				private int row;
				
				/**
				 * The colour below depends on the row, not on the left or right side.
				 */
				public IconCell(View view, int row) {
					container = (LinearLayout) view;
					iconView = (ImageView) view.findViewById(R.id.iv_icon);
					labelView = (TextView) view.findViewById(R.id.tv_iconType);
					this.row=row;
				}
				
				private void bindIcon(int position) {
					
					// A null item hides the cell with INVISIBLE, which keeps its space so the
					// other cell in the row does not shift.
					if(getItem(position) == null) {
						container.setVisibility(View.INVISIBLE);
						return;
					}
					iconView.setBackgroundResource(items.get(position).getImg());
					labelView.setText(items.get(position).getIconName());
					
					// Only rows 0 to 3 set a background; with at most eight icons and two per row
					// there are at most four rows.
					if(row==0){
						container.setBackgroundResource(R.drawable.corners_home_blue);
					}else if(row==1){
						container.setBackgroundResource(R.drawable.corners_home_orange);
					}else if(row==2){
						container.setBackgroundResource(R.drawable.corners_home_green);
					}else if(row==3){
						container.setBackgroundResource(R.drawable.corners_home_blue_light);
					}
					// The listener reads labelView when tapped, so it routes by whatever text this
					// cell shows at that moment.
					container.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							switch (labelView.getText().toString()) {
							// Both scanner cases pass the stored user name as userID, an empty
							// string when none is stored.
							case "收货":
								Intent receiverIntent = new Intent(mainActivity,OrderCaptureScanActivity.class);
								receiverIntent.putExtra(OrderCaptureScanActivity.queryOrderTypeKey, 1);
								receiverIntent.putExtra("userID", (String) PreferencesUtils.get(mainActivity,
										"melnoLix_House_Client_SP", "XMPP_USERNAME", ""));
								startActivity(receiverIntent);
								break;
							case "发货":
								Intent sendIntent = new Intent(mainActivity,OrderCaptureScanActivity.class);
								sendIntent.putExtra(OrderCaptureScanActivity.queryOrderTypeKey, 2);
								sendIntent.putExtra("userID", (String) PreferencesUtils.get(mainActivity,
										"melnoLix_House_Client_SP", "XMPP_USERNAME", ""));
								startActivity(sendIntent);
								
								break;
							case "节点扫描":
								Intent nodeScanIntent = new Intent(mainActivity,
										NodeScanGridViewActivity.class);
								startActivity(nodeScanIntent);
								break;
							case "绑定箱码":
								Intent bindingIntent = new Intent(mainActivity,
										BindingBoxCodeScanCaptureActivity.class);
								startActivity(bindingIntent);
								break;
							// Creating a driver and dispatching both open SwitchCompany, told
							// apart by nextClass 0 or 1.
							case "创建司机":
								Intent createDriverIntent = new Intent(mainActivity,
										SwitchCompany.class);
								createDriverIntent.putExtra("nextClass", 0);
								startActivity(createDriverIntent);
								break;
							case "车辆分拣":
								
								break;
							case "订单分拣":
								Intent orderSortIntent = new Intent(mainActivity,
										OrderSortCaptureScanActivity.class);
								startActivity(orderSortIntent);
								break;
							case "调度":
								Intent dispatchIntent = new Intent(mainActivity,
										SwitchCompany.class);
								dispatchIntent.putExtra("nextClass", 1);
								startActivity(dispatchIntent);
								break;
							}
							
							
						}
					});
				}
			}
		};
		// A new adapter is built and set on every resume.
		listView.setAdapter(adapter);
	}
}
