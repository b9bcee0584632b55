package com.obnenia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

public class BaseActivity extends Activity {

	private RelativeLayout lylLodingView; 
	private Button btnExistingUser=null,btnNewUser=null;
	private TextView txtCopyRight=null;
	private int year=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_screen);
		initViews();
		setListeners();
	}
	
	public void initViews()
	{
		lylLodingView	= 	(RelativeLayout) findViewById(R.id.lylLodingView);
		// The loading overlay starts hidden, and nothing in this class shows it again.
		lylLodingView.setVisibility(View.GONE);
		btnExistingUser = (Button)findViewById(R.id.btnExistingUser);
		btnNewUser		= (Button)findViewById(R.id.btnNewUser);
		txtCopyRight  = (TextView)findViewById(R.id.txtcopyright);
		// The year is read from the device clock once, when the screen is created.
		year = Calendar.getInstance().get(Calendar.YEAR);
		txtCopyRight.setText("Copyright (c) "+year+", Northwind Studio");
	}
	
	public void setListeners()
	{
		btnExistingUser.setOnClickListener(layoutListener);
		btnNewUser.setOnClickListener(layoutListener);
	}
	
	View.OnClickListener layoutListener = new View.OnClickListener() { 
		@Override
		public void onClick(View v) { 
			Intent intent = null;
			// Any view id other than the two buttons matches no case, so the tap does nothing.
			switch (v.getId()) 
			{
			case R.id.btnExistingUser:
				intent = new Intent(BaseActivity.this,LoginActivity.class);
				startActivity(intent);
				// This is called right after startActivity so the new screen uses the slide
				// animation instead of the default transition.
				overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
				break;
				
			case R.id.btnNewUser:
				intent = new Intent(BaseActivity.this,SignupActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
				break;
			}			
		}
	};
}
