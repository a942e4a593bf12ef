/*
 * Lists members from the roll list, one row each with a position number, an avatar, a nick, a
 * mobile number and a checkbox. Checking a row writes the flag back into that RollList item and
 * adds or removes its member id in the public memberlist, so the flags and the id list change
 * together. getView reuses recycled rows through a ViewHolder kept in each view's tag. getItem and
 * getItemId return null and 0, so callers read rows from the roll list they passed in.
 */
package com.peldaro.tuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.peldaro.tuan.R;
import com.peldaro.tuan.domain.RollList;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.peldaro.tuan.view.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NumsMenuAdapter extends BaseAdapter {
	private List<RollList> roll;
	private Context context;
    private ImageLoader imageloader;
    private DisplayImageOptions options;
    /**
     * Member ids of the checked rows. An id is added on each check and removed on uncheck;
     * NumsMenuActivity's select-all fills or empties it for all rows.
     */
    public List<String> memberlist = new ArrayList<String>();
    
    
	/**
	 * The list is kept by reference, so later changes to the caller's list show up here. The image
	 * loader and display options come from the shared NetUtils_FansTuan instance.
	 */
	public NumsMenuAdapter(Context context,List<RollList> roll) {
		this.context=context;
		this.roll=roll;
		imageloader= NetUtils_FansTuan.getInstance().getImageLoader();
		options= NetUtils_FansTuan.getInstance().getUnloginOptions();
	}


    @Override
    public int getCount() {
        return roll.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	View view = convertView;
    	ViewHolder holder; 
    	// Inflate and look up the child views only when no recycled view is given; otherwise reuse
    	// the holder stored in its tag.
    	if (view == null){
    		view = LayoutInflater.from(context).inflate(R.layout.item_numsmenu,parent, false);
    		holder = new ViewHolder();
    		holder.tv_itemnums_numb = (TextView) view.findViewById(R.id.tv_itemnums_numb);
    		holder.tv_itemnums_name = (TextView) view.findViewById(R.id.tv_itemnums_name);
    		holder.tv_itemnums_tel = (TextView) view.findViewById(R.id.tv_itemnums_tel);
    		holder.riv_itemnums_touxiang = (RoundedImageView) view.findViewById(R.id.riv_itemnums_touxiang);
    		holder.cb_itemnums_check = (CheckBox) view.findViewById(R.id.cb_itemnums_check);
    		 
    		view.setTag(holder);
    	}else{
    		holder = (ViewHolder) view.getTag();
    	}	
    	RollList rolldata = roll.get(position);

    	// Numbering is 1-based and padded to two digits below 10: position 0 shows "01", position
    	// 8 shows "09" and position 9 shows "10".
    	int numb = position + 1;
        if (numb<10) {
            holder.tv_itemnums_numb.setText(String.format("%1$02d", numb));
        }else {
            holder.tv_itemnums_numb.setText(numb + "");
        }

        imageloader.displayImage(rolldata.getHeadface(), holder.riv_itemnums_touxiang,options);
    	holder.tv_itemnums_name.setText(rolldata.getNick());
    	holder.tv_itemnums_tel.setText(rolldata.getMobile());
    	// a recycled view still carries the listener of its previous row
    	holder.cb_itemnums_check.setOnCheckedChangeListener(null);
    	// The item's flag is restored while no listener is attached, so this setChecked adds or
    	// removes no member id.
    	holder.cb_itemnums_check.setChecked(rolldata.isIschecked());
    	holder.cb_itemnums_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// position is captured when the row is bound, and the item is read again from the
				// shared list when the box is clicked.
				RollList rolldata = roll.get(position);
                rolldata.setIschecked(isChecked);
                String memberid = rolldata.getMemberid();
                if (isChecked) {
                    // An id is appended each time a box turns on, and remove(Object) takes out the
                    // first equal id.
                    memberlist.add(memberid);
				}else {
                    memberlist.remove(memberid);
				}
			}
		});
        return view;
    }

    /**
     * Caches the five child views of one row so that recycled rows skip findViewById.
     */
    static class ViewHolder {
    	public TextView tv_itemnums_numb;
        public TextView tv_itemnums_name;
        public TextView tv_itemnums_tel;
        public RoundedImageView riv_itemnums_touxiang;
        public CheckBox cb_itemnums_check;
    }

}
