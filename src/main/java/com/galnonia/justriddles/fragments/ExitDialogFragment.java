/*
 * Bottom-sheet dialog with an exit button that can also host AdManager's exit banner. onCreateView
 * inflates the layout and passes it to initViews. initViews wires the button, then either attaches
 * the shared AdView or hides its container. Clicking the exit button vibrates and finishes the
 * host activity.
 */
package com.galnonia.justriddles.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.galnonia.justriddles.R;
import com.galnonia.justriddles.utils.AdManager;
import com.galnonia.justriddles.utils.CommonUtils;

public class ExitDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener{
	
    Button exitButton;
    LinearLayout fbContainer=null;
     

	public ExitDialogFragment() {
	}

	public static ExitDialogFragment newInstance() {
		return new ExitDialogFragment();
	}

	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
		 CommonUtils.logDebug("ExitBottomDialogFragment onDestroyView++++");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.bottom_sheet_exit, container, false);
		initViews(v); 
		return v;
	}
	
	public void initViews(View v){
		try{
			
			fbContainer=(LinearLayout) v.findViewById(R.id.bottom_sheet_fb_container);
			exitButton=(Button) v.findViewById(R.id.bottom_sheet_exit_button);
			exitButton.setOnClickListener(this);
		
			// The AdView is one static instance reused each time the sheet opens. It is first
			// detached from any previous parent, because a view that already has a parent cannot
			// be added to another ViewGroup.
			if(AdManager.exitBannerAd!=null && AdManager.exitAdLoaded){

				if(AdManager.exitBannerAd.getParent()!=null)
					((ViewGroup)AdManager.exitBannerAd.getParent()).removeView(AdManager.exitBannerAd);
				
				if(fbContainer!=null){
					fbContainer.addView(AdManager.exitBannerAd);
				}
					
			}else{
				
				if(fbContainer!=null)
					fbContainer.setVisibility(View.GONE);
			}
			
		}catch(Exception e){
			// Any failure while wiring views is logged, and the host activity is finished.
			CommonUtils.logException(e);
	    	getActivity().finish();
		}
		
	}
	
	
	@Override
	public void onClick(View v) {
		// Vibration runs for every click, before the id is checked.
		CommonUtils.vibrate(getActivity());
		switch(v.getId()){
		
		
		case R.id.bottom_sheet_exit_button:
			getActivity().finish();
			break;
			
		}
	}
}
